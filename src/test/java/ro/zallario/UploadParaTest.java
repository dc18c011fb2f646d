/*
 * Checks that UploadPara and UploadCorePara each come back unchanged when serialized and then
 * deserialized into a fresh instance, and that UploadCorePara serializes to null once its data is
 * gone.
 */
package ro.zallario;

import static org.junit.Assert.*;

import java.util.UUID;

import org.junit.Test;

public class UploadParaTest {

	@Test
	public void uploadParaRoundTrip() {
		UploadPara para = new UploadPara();
		para.commandType = 17;
		para.receiveData = new byte[3000];
		// A nonzero last byte makes a copy of the right length but with zeroed content fail the
		// array comparison.
		para.receiveData[2999] = 4;

		UploadPara back = new UploadPara();
		back.deserialize(para.serialize());
		assertEquals(17, back.commandType);
		assertArrayEquals(para.receiveData, back.receiveData);
	}

	@Test
	public void uploadCoreParaRoundTripAndMissingData() {
		UploadCorePara para = new UploadCorePara();
		para.Id = UUID.randomUUID();
		para.Position = 1024;
		para.Data = new byte[] { 1, 2, 3 };

		UploadCorePara back = new UploadCorePara();
		back.Deserialize(para.Serialize());
		assertEquals(para.Id, back.Id);
		assertEquals(1024, back.Position);
		assertArrayEquals(para.Data, back.Data);

		para.Data = null;
		assertNull(para.Serialize());
	}
}
