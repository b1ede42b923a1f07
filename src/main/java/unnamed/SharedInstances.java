/*
 * Holds single shared PrimaryComponent and SecondaryComponent instances, created at class
 * initialization.
 */
package unnamed;

public abstract class SharedInstances
{
    public static final PrimaryComponent primary = new PrimaryComponent();
    public static final SecondaryComponent secondary = new SecondaryComponent();
}
