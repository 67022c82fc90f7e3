package beldetia.calculations.pka;

import beldetia.calculations.CalculationException;
import beldetia.struc.Molecule;
import org.openscience.cdk.atomtype.CDKAtomTypeMatcher;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IAtomType;
import org.openscience.cdk.smarts.SmartsPattern;
import org.openscience.cdk.smiles.SmiFlavor;
import org.openscience.cdk.smiles.SmilesGenerator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds the ionizable atoms of a molecule by a table of groups with textbook pKa values and
 * enumerates its microspecies, the sites being independent (Henderson-Hasselbalch).
 */
public class Ionizer {

    // SMARTS (ionizable atom first), pKa, acid; the first group that matches an atom counts
    private static Object[][] GROUPS = {
        {"[OX2H1]C(=O)[CX4][NX3;!$(NC=[O,S,N]);!$(N~[!#6])]", 2.2, true}, // alpha-amino acid
        {"[OX2H1]C=O", 4.2, true},
        {"[OX2H1][SX4](=O)=O", -1.0, true},
        {"[OX2H1]P=O", 2.0, true},
        {"[OX2H1]c", 10.0, true}, // phenol
        {"[SX2H1]", 10.5, true},
        {"[NX3;!$(NC=[O,S,N]);!$(N~[!#6])][CX4]C(=O)[OX2H1]", 9.7, false}, // alpha-amino acid
        {"[NX2;!$(N~[!#6])]=C(N)N", 13.6, false}, // guanidine
        {"[NX2;!$(N~[!#6])]=C([#6,#1])N", 12.4, false}, // amidine
        {"[nX2]1:c:[nH]:c:c:1", 7.0, false}, // imidazole
        {"[nX2;r6]", 5.2, false}, // pyridine
        {"[NX3;!$(NC=[O,S,N]);!$(N~[!#6])]a", 4.6, false}, // aniline
        {"[NX3;!$(NC=[O,S,N,C]);!$(N~[!#6])]", 10.6, false}, // aliphatic amine
    };

    private int maxIons = 8;
    private Molecule molecule = null; // neutral
    private List<Site> sites = new ArrayList<>();
    private boolean ionOverflow = false;
    private boolean criticalError = false;
    private List<Molecule> microSpecies = new ArrayList<>();
    // the microspecies of each protonation combination
    private int[] comboSpecies = new int[0];
    private double[] distribution = new double[0];
    private Integer[] sorted = new Integer[0];

    static class Site {
        int atom;
        double pKa;
        boolean acid;

        // the protonated fraction at the pH
        double protonated(double pH) {
            return 1 / (1 + Math.pow(10, pH - pKa));
        }
    }


    // an atom that cannot be typed is a critical error
    public void setMolecule(Molecule molecule) {
        IAtomContainer container = molecule.getAtomContainer();
        this.molecule = neutralize(molecule);
        sites = findSites(this.molecule.getAtomContainer());
        criticalError = false;
        try {
            for (IAtomType type : CDKAtomTypeMatcher.getInstance(container.getBuilder()).findMatchingAtomTypes(container)) {
                criticalError |= type == null || "X".equals(type.getAtomTypeName());
            }
        }
        catch (CDKException exc) {
            criticalError = true;
        }
    }


    // a copy with the charged acidic and basic atoms in their neutral form
    static Molecule neutralize(Molecule molecule) {
        Molecule result = molecule.cloneMoleculeWithDocument();
        IAtomContainer container = result.getAtomContainer();
        for (IAtom atom : container.atoms()) {
            int charge = atom.getFormalCharge();
            boolean chargedNeighbour = false;
            for (IAtom neighbour : container.getConnectedAtomsList(atom)) {
                chargedNeighbour |= neighbour.getFormalCharge() != 0;
            }
            if (charge == -1 && !chargedNeighbour && atom.getAtomicNumber() != 6
                    || charge == 1 && atom.getImplicitHydrogenCount() > 0) {
                atom.setFormalCharge(0);
                atom.setImplicitHydrogenCount(atom.getImplicitHydrogenCount() - charge);
            }
        }
        return result;
    }


    static List<Site> findSites(IAtomContainer container) {
        List<Site> result = new ArrayList<>();
        boolean[] found = new boolean[container.getAtomCount()];
        for (Object[] group : GROUPS) {
            for (int[] match : SmartsPattern.create((String)group[0]).matchAll(container)) {
                if (!found[match[0]]) {
                    found[match[0]] = true;
                    Site site = new Site();
                    site.atom = match[0];
                    site.pKa = (Double)group[1];
                    site.acid = (Boolean)group[2];
                    result.add(site);
                }
            }
        }
        return result;
    }


    // a copy of the neutral molecule with site i protonated where protonated[i] is set
    static Molecule protonate(Molecule neutral, List<Site> sites, boolean[] protonated) {
        Molecule result = neutral.cloneMoleculeWithDocument();
        for (int i = 0; i < sites.size(); i++) {
            if (protonated[i] != sites.get(i).acid) {
                int change = sites.get(i).acid? -1 : 1;
                IAtom atom = result.getAtomContainer().getAtom(sites.get(i).atom);
                atom.setFormalCharge(change);
                atom.setImplicitHydrogenCount(atom.getImplicitHydrogenCount() + change);
            }
        }
        return result;
    }


    // bit i of c tells whether site i is protonated
    private boolean[] combination(int c) {
        boolean[] result = new boolean[sites.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = (c >> i & 1) == 1;
        }
        return result;
    }


    // enumerates the protonation combinations, equal structures as one; none above the limit
    public void calcMicroSpecies() throws CalculationException {
        microSpecies = new ArrayList<>();
        ionOverflow = sites.size() > maxIons;
        comboSpecies = new int[ionOverflow? 0 : 1 << sites.size()];
        Map<String, Integer> index = new HashMap<>();
        try {
            for (int c = 0; c < comboSpecies.length; c++) {
                Molecule species = protonate(molecule, sites, combination(c));
                String key = new SmilesGenerator(SmiFlavor.Unique).create(species.getAtomContainer());
                if (!index.containsKey(key)) {
                    index.put(key, microSpecies.size());
                    microSpecies.add(species);
                }
                comboSpecies[c] = index.get(key);
            }
        }
        catch (CDKException exc) {
            throw new CalculationException(exc);
        }
    }


    // the share of each microspecies in percent at the pH, sorted by share
    public void calcMsDistribution(double pH) {
        distribution = new double[microSpecies.size()];
        sorted = new Integer[distribution.length];
        for (int c = 0; c < comboSpecies.length; c++) {
            double share = 100;
            for (int i = 0; i < sites.size(); i++) {
                double fraction = sites.get(i).protonated(pH);
                share *= combination(c)[i]? fraction : 1 - fraction;
            }
            distribution[comboSpecies[c]] += share;
        }
        for (int i = 0; i < sorted.length; i++) {
            sorted[i] = i;
        }
        Arrays.sort(sorted, (a, b) -> Double.compare(distribution[b], distribution[a]));
    }


    // the microspecies with the largest share, or the molecule itself above the limit
    public Molecule getMajorMicroSpecies(double pH, Molecule molecule) {
        setMolecule(molecule);
        try {
            calcMicroSpecies();
        }
        catch (CalculationException exc) {
            throw new IllegalStateException(exc);
        }
        if (ionOverflow) {
            return molecule;
        }
        calcMsDistribution(pH);
        return getSortedMicroSpecies(0);
    }


    public int getMicroSpeciesCount() {
        return microSpecies.size();
    }


    // a copy of microspecies i in enumeration order
    public Molecule getMicroSpecies(int i) {
        return microSpecies.get(i).cloneMoleculeWithDocument();
    }


    // a copy of microspecies i by decreasing share
    public Molecule getSortedMicroSpecies(int i) {
        return getMicroSpecies(sorted[i]);
    }


    public double getSortedMsDistribution(int i) {
        return distribution[sorted[i]];
    }


    public boolean getIonOverflowStatus() {
        return ionOverflow;
    }


    public boolean getCriticalErrorFlag() {
        return criticalError;
    }


    public int getMaxIons() {
        return maxIons;
    }


    // the number of ionizable atoms found
    public int getMaxIonsCounter() {
        return sites.size();
    }
}
