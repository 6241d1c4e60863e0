/*
 * Maps numeric model codes to model name strings, held in a HashMap that the constructor fills
 * completely before returning. getInstance creates one shared catalog on its first call and
 * returns that same object afterwards. The public constructor still lets code build separate
 * catalogs, each with its own map. Callers look names up with modelNames.get(code), which returns
 * null for any code not listed.
 */
package com.welteren.gcd10000.core.shake;

import android.annotation.SuppressLint;

import java.util.HashMap;
import java.util.Map;

/**
 * Store models information
 */
public class ModelCatalog {

	/**
	 * The lint suppression silences the Android suggestion to use SparseArray for Integer keys.
	 * The map is public and mutable, so entries that callers add or remove change what every user
	 * of the shared instance sees.
	 */
	@SuppressLint("UseSparseArrays")
	public Map<Integer, String> modelNames = new HashMap<>();
	/**
	 * Assigned only by getInstance and stays null until its first call.
	 */
	private static ModelCatalog instance;

	public static ModelCatalog getInstance() {
		// The null check means the table below is built once for the shared instance rather than
		// on every lookup.
		if (instance == null) {
			instance = new ModelCatalog();
		}
		return instance;
	}

	public ModelCatalog() {
		// Keys in this block run without gaps from 0x5017 to 0x5037. No key repeats, so no put
		// overwrites another, and the order of the calls does not change the resulting map.
		modelNames.put(0x5019, "IPG-7020PSD-A/IRS/AF");//0x5019 20505
		modelNames.put(0x5018, "IPG-7213PAS");//0x5018 20504
		modelNames.put(0x5017, "IPG-7213POS");//0x5017 20503
		modelNames.put(0x501A, "IPG-7030PAD-A/IRS/AF");//0x501A 20506
		modelNames.put(0x501B, "IPG-7113PCS-A/AF");//0x501B 20507
		modelNames.put(0x501C, "IPG-5020PSS");//0x501C 20508
		modelNames.put(0x501D, "IPG-7340POD");//0x501D 20509
		modelNames.put(0x501E, "IPG-7330PAD");//0x501E 20510
		modelNames.put(0x501F, "IPG-6320PSD-SV");//0x501F 20511
		modelNames.put(0x5020, "IPG-6320PSD-A/AF/IRS/SV");//0x5020 20512
		modelNames.put(0x5021, "IPG-5010PHS");//0x5021 20513
		modelNames.put(0x5022, "IPG-5013PAS");//0x5022 20514
		modelNames.put(0x5023, "IPG-5013PCS");//0x5023 20515
		modelNames.put(0x5024, "IPG-7413PAS");//0x5024 20516
		modelNames.put(0x5025, "IPG-7410PBS");//0x5025 20517
		modelNames.put(0x5026, "IPG-6320PSD-A/AF/IRS");//0x5026 20518
		modelNames.put(0x5027, "IPG-7320PSD-T0");//0x5027 20519
		modelNames.put(0x5028, "IPG-7320PSD-T1");//0x5028 20520
		modelNames.put(0x5029, "IPG-7320PSD-T5");//0x5029 20521
		modelNames.put(0x502A, "IPG-7330PSD");//0x502A 20522
		modelNames.put(0x502B, "IPG-7550PSD");//0x502B	20523
		modelNames.put(0x502C, "IPG-5020POS");//0x502C 20524
		modelNames.put(0x502D, "IPG-5010PCS");//0x502D 20525
		modelNames.put(0x502E, "IPG-5010PHS-W");//0x502E 20526
		modelNames.put(0x502F, "IPG-5020PSS-T3");//0x502F 20527
		modelNames.put(0x5030, "IPG-5110PCD");//0x5030 20528
		modelNames.put(0x5031, "IPG-5113PAD");//0x5031 20529
		modelNames.put(0x5032, "IPG-5113PCD");//0x5032 20530
		modelNames.put(0x5033, "IPG-5110PCS");//0x5033 20531
		modelNames.put(0x5034, "IPG-5113PAS");//0x5034 20532
		modelNames.put(0x5035, "IPG-5113PCS");//0x5035 20533
		modelNames.put(0x5036, "IPG-5020PCS");//0x5036 20534
		modelNames.put(0x5037, "IPG-5113PMS");//0x5037 20535

		modelNames.put(0x1012, "IPD-4001NEA");//0x1012 4114
		modelNames.put(0x1013, "IPD-4002NGA");//0x1013 4115

		// These codes are the small values 0x9 through 0xe, far below the 0x1000 and 0x5000 ranges
		// used elsewhere in the table.
		modelNames.put(0x9, "AHB-8004HFX");
		modelNames.put(0xa, "AHB-8008HFX");
		modelNames.put(0xb, "AHB-8016HFX");
		modelNames.put(0xc, "AHB-8104HFT");
		modelNames.put(0xd, "AHB-8108HFT");
		modelNames.put(0xe, "AHB-8116HFT");

		// This block skips 0x1012 and 0x1013, which the two entries above already use, and resumes
		// at 0x1014. Reusing either key here would replace the earlier name, because put keeps
		// only the last value stored for a key.
		modelNames.put(0x100e, "NBD-3916NGT");//0x100e 4110
		modelNames.put(0x100f, "NBD-3932NGT");//0x100f 4111
		modelNames.put(0x1010, "NBD-3908NGT");//0x1010 4112
		modelNames.put(0x1011, "NBD-3916NGT-P8");//0x1011 4113
		modelNames.put(0x1014, "NBD-3908NGT-P8");//0x1014 4116
		modelNames.put(0x1015, "NBD-3916NGT-P16");//0x1015 4117
		modelNames.put(0x1016, "NBD-3932NGT-P8");//0x1016 4118
		modelNames.put(0x1017, "NBD-3932NGT-P16");//0x1017 4119
		modelNames.put(0x1018, "NBD-3916NGF");//0x1018 4120
		modelNames.put(0x1019, "NBD-3936NGF");//0x1019 4121
		modelNames.put(0x101a, "NBD-2204NEJ-P4");//0x101a 4122
		modelNames.put(0x101b, "NBD-2208NEJ-P8");//0x101b 4123
		modelNames.put(0x101c, "NBD-2304NEZ");//0x101c 4124
		modelNames.put(0x101d, "NBD-2308NEZ");//0x101d 4125

		modelNames.put(0x101e, "TH-2104NEJ");//0x101e 4126
		modelNames.put(0x101f, "TH-2108NEJ");//0x101f 4127
		modelNames.put(0x1020, "TH-3916NGT");//0x1020 4128
		modelNames.put(0x1021, "TH-3932NGT");//0x1021 4129
		modelNames.put(0x1022, "TH-3916NGF");//0x1022 4130
		modelNames.put(0x1023, "TH-3932NGF");//0x1023 4131
	}
}
