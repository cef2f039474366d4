package app.certs;

/**
 * Marker type of ObjectUtils.ToStringHelper's constructor; never instantiated.
 */
final class AccessMarker {
}
