package beldetia.calculations.hydrogenize;

import beldetia.struc.Molecule;
import org.openscience.cdk.tools.manipulator.AtomContainerManipulator;

public class Hydrogenize {

    // removes the explicit hydrogen atoms (as implicit hydrogens); the flags are not used
    public static void removeHAtoms(Molecule molecule, int flags) {
        AtomContainerManipulator.suppressHydrogens(molecule.getAtomContainer());
    }
}
