package app.coupon

/**
 * A coupon the gateway accepted: its code and the discount it gives.
 */
class CouponResult(val discount: Long, val couponCode: String)
