/*
 * Binary form of one upload chunk: a GUID, an int32 position, and a byte payload with an int32
 * length prefix. Serialize and Deserialize must handle the fields in the same order, and each logs
 * errors instead of throwing them.
 */
package ro.zallario;

import java.util.UUID;

import evratix.framework.commonModel.Log;
import evratix.framework.io.MemoryStream;
import evratix.framework.runtime.serialization.ObjectBinaryInput;
import evratix.framework.runtime.serialization.ObjectBinaryOutput;
import evratix.framework.runtime.serialization.RemoteClassAlias;

@RemoteClassAlias("RO.UploadCorePara")
public class UploadCorePara {
	public UUID Id;
	public int Position;
	public byte[] Data;
	
	public byte[] Serialize() {
		byte[] value = null;
		MemoryStream ms = null;
		ObjectBinaryOutput bw = null;
		try {
			ms = new MemoryStream();
			bw = new ObjectBinaryOutput(ms);
			bw.writeGuid(Id);
			bw.writeInt32(Position);
			// The length prefix tells Deserialize how many payload bytes to read. A null Data
			// throws here, the error is logged, and Serialize returns null.
			bw.writeInt32(Data.length);
			bw.writeBytes(Data);
			value = ms.toByteArray();
		} catch (Exception e) {
			Log.value.write(e);
		} finally {
			// The writer is closed before the stream it wraps.
			if(bw != null)
				bw.close();
			if(ms != null)
				ms.close();
		}
		return value;
	}
	
	public void Deserialize(byte[] val) {
		MemoryStream ms = null;
		ObjectBinaryInput br = null;
		try {
			// A null or truncated input is caught and logged. Fields read before the failure keep
			// their new values, for example Id and Position set while Data stays unchanged.
			ms = new MemoryStream(val, 0, val.length);
			br = new ObjectBinaryInput(ms);
			Id = br.readGuid();
			Position = br.readInt32();
			int length = br.readInt32();
			Data = br.readBytes(length);
		} catch (Exception e) {
			Log.value.write(e);
		} finally {
			if(br != null)
				br.close();
			if(ms != null)
				ms.close();
		}
	}
}
