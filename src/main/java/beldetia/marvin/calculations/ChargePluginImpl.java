/*
 * Adapts the ChargePluginIFace calls to a ChargePlugin by forwarding the molecule, the run and the
 * total-charge lookup to one held instance.
 */
package beldetia.marvin.calculations;

import beldetia.marvin.io.formats.tripos.ChargePluginIFace;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

public class ChargePluginImpl implements ChargePluginIFace {

	/**
	 * The anonymous subclass returns true from handlesMultiFragmentMolecules, so the wrapped
	 * plugin reports that it accepts molecules with several fragments.
	 */
	private ChargePlugin chargePlugin = new ChargePlugin() {

			public boolean handlesMultiFragmentMolecules() {
				return true;
			}
		};
		

	public void setMolecule(final Molecule m) throws PluginException {
		chargePlugin.setMolecule(m);
	}


	public void run() throws PluginException {
		chargePlugin.run();
	}


	public double getTotalCharge(final int totalCharge) {
		return chargePlugin.getTotalCharge(totalCharge);
	}
}
