package beldetia.calculations.pka;

import beldetia.struc.Molecule;

import java.util.List;

/**
 * The major microspecies of molecules with many ionizable atoms: each site takes the form that
 * prevails at the pH, without enumerating microspecies.
 */
public class PKaLargeModel {

    public Molecule getMajorMicroSpecies(double pH, Molecule molecule) {
        Molecule neutral = Ionizer.neutralize(molecule);
        List<Ionizer.Site> sites = Ionizer.findSites(neutral.getAtomContainer());
        boolean[] protonated = new boolean[sites.size()];
        for (int i = 0; i < protonated.length; i++) {
            protonated[i] = sites.get(i).protonated(pH) > 0.5;
        }
        return Ionizer.protonate(neutral, sites, protonated);
    }
}
