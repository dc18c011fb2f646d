/*
 * Carries a GUID and an int length through the framework's binary serialization under the alias
 * RO.UploadStartPara.
 */
package ro.zallario;

import java.io.Serializable;
import java.util.UUID;

import evratix.framework.runtime.serialization.IBinarySerializable;
import evratix.framework.runtime.serialization.IObjectBinaryReader;
import evratix.framework.runtime.serialization.IObjectBinaryWriter;
import evratix.framework.runtime.serialization.RemoteClassAlias;

@RemoteClassAlias("RO.UploadStartPara")
public class UploadStartPara implements Serializable, IBinarySerializable {
	
	public UUID id;
	public int length;
	
	public UploadStartPara(){
		
	}

	@Override
	public void readObjectData(IObjectBinaryReader reader) {
		// Reads in the same order writeObjectData writes: GUID, then int32.
		id = reader.readGuid();
		length = reader.readInt32();
	}

	@Override
	public void writeObjectData(IObjectBinaryWriter writer) {
		writer.writeGuid(id);
		writer.writeInt32(length);
	}
}
