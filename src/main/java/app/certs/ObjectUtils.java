/*
 * Helpers for writing equals, hashCode and toString that tolerate null values. toStringHelper
 * starts a builder that collects name=value pairs and prints them after the object's simple class
 * name.
 */
package app.certs;

import com.google.android.gms.common.internal.Preconditions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ObjectUtils {

    public static boolean equal(Object obj, Object obj2) {
        // The same reference, including two nulls, counts as equal; otherwise obj must be non-null
        // and its equals decides, so equal(null, "a") is false.
        if (obj != obj2) {
            if (obj == null || !obj.equals(obj2)) {
                return false;
            }
        }
        return true;
    }

    public static int hash(Object... objArr) {
        // Order matters, since hash(a, b) generally differs from hash(b, a); null elements hash as
        // 0.
        return Arrays.hashCode(objArr);
    }

    public static ToStringHelper toStringHelper(Object obj) {
        return new ToStringHelper(obj, null);
    }

    public static final class ToStringHelper {

        private final Object instance;

        private final List<String> fields;

        ToStringHelper(Object obj, AccessMarker marker) {
            this.fields = new ArrayList();
            // A null instance is rejected here, so toString can call getClass without a null
            // check.
            Preconditions.checkNotNull(obj);
            this.instance = obj;
        }

        public ToStringHelper add(String str, Object obj) {
            List<String> list = this.fields;
            Preconditions.checkNotNull(str);
            // String.valueOf turns a null value into "null" instead of throwing; only the name
            // must be non-null.
            String valueOf = String.valueOf(obj);
            // The capacity fits the name, "=" and the value exactly, so the builder never resizes.
            StringBuilder sb = new StringBuilder(str.length() + 1 + valueOf.length());
            sb.append(str);
            sb.append("=");
            sb.append(valueOf);
            list.add(sb.toString());
            return this;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder(100);
            // Example: a Foo given add("a", 1) then add("b", null) prints Foo{a=1, b=null}; with
            // no fields added it prints Foo{}.
            sb.append(this.instance.getClass().getSimpleName());
            sb.append('{');
            int size = this.fields.size();
            for (int i = 0; i < size; i++) {
                sb.append(this.fields.get(i));
                // No separator is added after the last field.
                if (i < size - 1) {
                    sb.append(", ");
                }
            }
            sb.append('}');
            return sb.toString();
        }
    }
}
