/*
 * Packs a command code and its payload as int32 command, int32 length, then the bytes, and
 * deserialize reads them back in the same order.
 */
package ro.zallario;

import evratix.framework.commonModel.Log;
import evratix.framework.io.MemoryStream;
import evratix.framework.runtime.serialization.ObjectBinaryInput;
import evratix.framework.runtime.serialization.ObjectBinaryOutput;

public class UploadPara {
	public int commandType;
	public byte[] receiveData;
	
	public byte[] serialize(){
		byte[] value = null;
		MemoryStream ms = new MemoryStream();
		try {
			ObjectBinaryOutput binOut = new ObjectBinaryOutput(ms);
			binOut.writeInt32(commandType);
			// A null receiveData throws here, the exception is logged, and serialize returns null.
			binOut.writeInt32(receiveData.length);
			binOut.writeBytes(receiveData);
			value = ms.toByteArray();
		} catch (Exception ex) {
			Log.value.write(ex);
		} finally {
			if(ms != null)
				ms.close();
		}
		return value;
	}
	
	public void deserialize(byte[] val) {
		// The stream is built outside the try, so a null val reaches the caller as an exception
		// instead of being logged.
		MemoryStream ms = new MemoryStream(val, 0, val.length);
		try {
			ObjectBinaryInput binIn = new ObjectBinaryInput(ms);
			commandType = binIn.readInt32();
			int dataLength = binIn.readInt32();
			receiveData = binIn.readBytes(dataLength);
		} catch (Exception ex) {
			Log.value.write(ex);
		} finally {
			if(ms != null)
				ms.close();
		}
	}
}
