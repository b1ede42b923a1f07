/*
 * One-method function type mapping one object to another, extending FunctionBase.
 */
package unnamed;

public interface Transformer extends FunctionBase {
    Object transform(Object value);
}
