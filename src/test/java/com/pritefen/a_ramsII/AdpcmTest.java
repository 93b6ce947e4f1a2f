package com.pritefen.a_ramsII;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdpcmTest {

	private static int sample(byte[] abtPcm, int i) {
		return (short) ((abtPcm[2 * i] & 0xFF) | (abtPcm[2 * i + 1] << 8));
	}

	@Test
	public void adpcmRoundTripGivesThePcmBack() {
		byte[] abtPcm = new byte[640];
		for (int i = 0; i < 320; i++) {
			int iSample = (int) (8000 * Math.sin(2 * Math.PI * 400 * i / 8000));
			abtPcm[2 * i] = (byte) iSample;
			abtPcm[2 * i + 1] = (byte) (iSample >> 8);
		}
		Adpcm.Init();
		for (int iModel : new int[] {ThreadAudioOut.E_ItfAdpcmModelFocus, ThreadAudioOut.E_ItfAdpcmModelPritefen}) {
			byte[] abtEnc = new byte[65536];
			byte[] abtDec = new byte[131072];
			assertEquals(164, Adpcm.EncAudio(abtPcm, 0, 640, abtEnc, 0, iModel));
			assertEquals(640, Adpcm.DecAudio(abtEnc, 0, 164, abtDec, 0, iModel));
			for (int i = 0; i < 320; i++) {
				assertTrue(Math.abs(sample(abtPcm, i) - sample(abtDec, i)) < 800);
			}
		}
	}

	@Test
	public void g711DecodeGivesTheStandardValues() {
		byte[] abtMu = new byte[4];
		byte[] abtA = new byte[4];
		assertEquals(4, Adpcm.DecAudio(new byte[] {(byte) 0xFF, 0x00}, 0, 2, abtMu, 0, ThreadAudioOut.E_ItfAdpcmModelHitron_ULaw));
		assertEquals(4, Adpcm.DecAudio(new byte[] {(byte) 0xD5, 0x55}, 0, 2, abtA, 0, ThreadAudioOut.E_ItfAdpcmModelHitron_ALaw));
		assertEquals(0, sample(abtMu, 0));
		assertEquals(-32124, sample(abtMu, 1));
		assertEquals(8, sample(abtA, 0));
		assertEquals(-8, sample(abtA, 1));
	}
}
