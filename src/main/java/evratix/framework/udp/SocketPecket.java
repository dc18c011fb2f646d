/*
 * Carries one packet's credentials, id, action and command codes, and its payload with chunk
 * count, index and length, and converts the packet to and from bytes. serialize and deserialize
 * must use the same field order, which puts data after the five integers rather than in
 * declaration order. Both methods close their streams in finally and print any exception instead
 * of throwing it.
 */
package evratix.framework.udp;

import java.io.Serializable;
import java.util.UUID;

import evratix.framework.io.MemoryStream;
import evratix.framework.runtime.serialization.ObjectBinaryInput;
import evratix.framework.runtime.serialization.ObjectBinaryOutput;

public class SocketPecket implements Serializable
{
    public String udpUid;

    public String udpPwd;

    public UUID id;

    public int actType;

    public int commandType;

    public byte[] data;

    public int dataCount;

    public int dataIndex;

    public int dataLength;

    public byte[] serialize()
    {
        // This stays null if any write fails, so callers get null rather than a partial array.
        byte[] result = null;
        MemoryStream memoryStream = null;
        ObjectBinaryOutput binOut = null;
        try
        {
            memoryStream = new MemoryStream();
            binOut = new ObjectBinaryOutput(memoryStream);

            binOut.writeUTF(udpUid);
            binOut.writeUTF(udpPwd);
            binOut.writeGuid(id);
            binOut.writeInt32(actType);
            binOut.writeInt32(commandType);
            binOut.writeInt32(dataCount);
            binOut.writeInt32(dataIndex);
            binOut.writeInt32(dataLength);
            binOut.writeBytes(data);
            
            result = memoryStream.toByteArray();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
        	if(binOut!=null)
        	{
        		binOut.close();
        	}
            if(memoryStream!=null)
            {
            	memoryStream.close();
            }
        }
        return result;
    }

    public boolean deserialize(byte[] val)
    {
        boolean result = true;
        MemoryStream memoryStream = null;
        ObjectBinaryInput binIn = null;
        try
        {
            // A null val throws here inside the try, so deserialize returns false.
            memoryStream = new MemoryStream(val, 0, val.length);
            binIn = new ObjectBinaryInput(memoryStream);

            udpUid = binIn.readUTF();
            udpPwd = binIn.readUTF();
            id = binIn.readGuid();
            actType = binIn.readInt32();
            commandType = binIn.readInt32();
            dataCount = binIn.readInt32();
            dataIndex = binIn.readInt32();
            dataLength = binIn.readInt32();
            // The payload size comes from the dataLength just read, so the fields only line up
            // when the sender's dataLength agrees with its data.
            data = binIn.readBytes(dataLength);
        }
        catch (Exception ex)
        {
        	// Fields read before the failure keep their new values, and the rest keep their old
        	// ones.
        	result = false;
            ex.printStackTrace();
        }
        finally
        {
        	if(binIn!=null)
        	{
        		binIn.close();
        	}
            if(memoryStream!=null)
            {
            	memoryStream.close();
            }
        }
        return result;
    }
}
