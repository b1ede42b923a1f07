/*
 * Builds a descriptor string for a reflected constructor by mapping each parameter type through
 * ParameterTypeMapper and wrapping the joined result in "<init>(" and ")V".
 */
package unnamed;

import java.lang.reflect.Constructor;

public final class ConstructorSignature extends EqualsUtil {
    public final Constructor constructor;

    public ConstructorSignature(Constructor constructor) {
        this.constructor = constructor;
    }

    @Override
    public final String getDescriptor() {
        Class[] parameterTypes = this.constructor.getParameterTypes();
        return ArraysUtil.joinToString(parameterTypes, "<init>(", ")V", ParameterTypeMapper.INSTANCE, 24);
    }
}
