package beldetia.marvin.util;

import javax.swing.JPanel;

/**
 * A module loaded by name, whose functions are called by name.
 */
public abstract class MarvinModule extends JPanel {

    // the module of this package with the name, or null if there is none
    public static Object load(String name, Object arg) {
        try {
            return Class.forName(MarvinModule.class.getPackageName() + "." + name).getConstructor().newInstance();
        }
        catch (ReflectiveOperationException exc) {
            return null;
        }
    }


    // calls the function named by args[0] with the other arguments
    public abstract Object modfunc(Object[] args);
}
