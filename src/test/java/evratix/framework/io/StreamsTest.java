/*
 * Checks the framework's byte streams and binary codecs. It covers MemoryStream growth, seeking,
 * resizing and refusals, and writers and readers that round-trip every primitive in both
 * BitConverter byte orders. It also checks the .NET byte layouts of decimal and GUID,
 * end-of-stream errors and ByteArrayPool reuse. Each test builds its own streams; only the static
 * pool is shared.
 */
package evratix.framework.io;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.util.UUID;

import org.junit.Test;

import evratix.framework.system.BitConverter;
import evratix.framework.system.DateTime;

public class StreamsTest {

	@Test
	public void memoryStreamWritesReadsSeeksAndGrows() {
		MemoryStream stream = new MemoryStream();
		stream.write(new byte[] { 1, 2, 3 }, 0, 3);
		assertEquals(3, stream.getLength());

		// Seeking past the end leaves a gap that reads back as zeros.
		stream.seek(2, SeekOrigin.END);
		stream.writeByte((byte) 9);
		assertArrayEquals(new byte[] { 1, 2, 3, 0, 0, 9 }, stream.toByteArray());

		stream.setPosition(1);
		byte[] buffer = new byte[10];
		// From position 1 only 5 of the 6 bytes remain, so read returns 5 though 10 were asked; at
		// the end read returns 0 and readByte -1.
		assertEquals(5, stream.read(buffer, 0, 10));
		assertEquals(0, stream.read(buffer, 0, 10));
		assertEquals(-1, stream.readByte());

		stream.setLength(2);
		// Shrinking below the position, which was 6, pulls the position back to the new length.
		assertEquals(2, stream.getPosition());
		stream.setLength(4);
		// Growing again fills with zeros: the 3 that was at index 2 does not come back.
		assertArrayEquals(new byte[] { 1, 2, 0, 0 }, stream.toByteArray());

		byte[] large = new byte[5000];
		large[4999] = 7;
		// Writing 5000 bytes at position 2 grows the buffer to 2 + 5000 = 5002 bytes, with the
		// last byte at index 5001.
		stream.write(large, 0, large.length);
		assertEquals(5002, stream.getLength());
		assertEquals(7, stream.toByteArray()[5001]);
		stream.close();
	}

	@Test
	public void memoryStreamRefusesWritesWhenReadOnlyOrClosed() {
		MemoryStream readOnly = new MemoryStream(new byte[] { 1, 2 }, false);
		assertFalse(readOnly.canWrite());
		// Read-only still allows seeking; only writing and resizing throw.
		assertTrue(readOnly.canSeek());
		try {
			readOnly.writeByte((byte) 1);
			fail();
		} catch (StreamException expected) {
		}
		try {
			readOnly.setLength(1);
			fail();
		} catch (StreamException expected) {
		}
		// A fixed region cannot grow.
		MemoryStream region = new MemoryStream(new byte[4], 1, 2);
		try {
			region.write(new byte[3], 0, 3);
			fail();
		} catch (StreamException expected) {
		}
		MemoryStream closed = new MemoryStream();
		closed.close();
		try {
			// Reading a closed stream throws StreamException rather than returning 0 or -1.
			closed.read(new byte[1], 0, 1);
			fail();
		} catch (StreamException expected) {
		}
	}

	@Test
	public void readersReadWhatWritersWriteInBothByteOrders() {
		StringBuilder longText = new StringBuilder();
		for (int i = 0; i < 200; i++)
			longText.append("长字符串").append(i);
		UUID guid = UUID.fromString("00112233-4455-6677-8899-aabbccddeeff");
		for (BitConverter converter : new BitConverter[] { BitConverter.littleEndian, BitConverter.bigEndian }) {
			MemoryStream stream = new MemoryStream();
			IBinaryWriter writer = new StreamBinaryWriter(stream, converter);
			writer.writeBoolean(true);
			writer.writeByte((byte) -1);
			writer.writeChar('中');
			writer.writeInt16((short) -2);
			writer.writeInt32(0x01020304);
			writer.writeInt64(-3L);
			writer.writeSingle(1.5f);
			writer.writeDouble(-0.25);
			// These two decimals are the largest magnitude and the smallest step of the .NET
			// decimal: a 96-bit mantissa of 2^96-1, and scale 28.
			writer.writeDecimal(new BigDecimal("-79228162514264337593543950335"));
			writer.writeDecimal(new BigDecimal("0.0000000000000000000000000001"));
			writer.writeDateTime(new DateTime(5L));
			writer.writeGuid(guid);
			writer.writeUTF(longText.toString());
			writer.writeUTF("");

			byte[] bytes = stream.toByteArray();
			// Before the int32 come the boolean (1 byte), the byte (1), the char (2) and the int16
			// (2), so it starts at offset 6; its first byte is the high 1 in big-endian and the
			// low 4 in little-endian.
			int int32At = 1 + 1 + 2 + 2;
			assertEquals(converter == BitConverter.bigEndian ? 1 : 4, bytes[int32At]);

			IBinaryReader reader = new InputStreamBinaryReader(new ByteArrayInputStream(bytes), converter);
			assertTrue(reader.readBoolean());
			assertEquals(-1, reader.readByte());
			assertEquals('中', reader.readChar());
			assertEquals(-2, reader.readInt16());
			assertEquals(0x01020304, reader.readInt32());
			assertEquals(-3L, reader.readInt64());
			assertEquals(1.5f, reader.readSingle(), 0);
			assertEquals(-0.25, reader.readDouble(), 0);
			assertEquals(new BigDecimal("-79228162514264337593543950335"), reader.readDecimal());
			assertEquals(new BigDecimal("0.0000000000000000000000000001"), reader.readDecimal());
			assertEquals(new DateTime(5L), reader.readDateTime());
			assertEquals(guid, reader.readGuid());
			assertEquals(longText.toString(), reader.readUTF());
			assertEquals("", reader.readUTF());
			try {
				// Reading past the written bytes throws EndOfStreamException rather than returning
				// a default.
				reader.readInt32();
				fail();
			} catch (EndOfStreamException expected) {
			}
			stream.close();
		}
	}

	@Test
	public void longStringKeepsSurrogatePairOnChunkEdge() {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 12; i++)
			text.append("a".repeat(41)).append("\uD83D\uDE00");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		OutputStreamBinaryWriter writer = new OutputStreamBinaryWriter(bytes);
		writer.writeUTF(text.toString());
		// The int written after the string shows that the reader consumed exactly the string's
		// bytes.
		writer.writeInt32(77);
		InputStreamBinaryReader reader = new InputStreamBinaryReader(new ByteArrayInputStream(bytes.toByteArray()));
		assertEquals(text.toString(), reader.readUTF());
		assertEquals(77, reader.readInt32());
	}

	@Test
	public void decimalAndGuidUseDotNetLayout() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		OutputStreamBinaryWriter writer = new OutputStreamBinaryWriter(bytes);
		writer.writeDecimal(new BigDecimal("-1.5"));
		writer.writeGuid(UUID.fromString("00112233-4455-6677-8899-aabbccddeeff"));
		// -1.5 is 15 with scale 1: bytes 0 to 11 hold 15 as a little-endian 96-bit integer, byte
		// 14 the scale and byte 15 the sign 0x80. The GUID's first three groups are byte-reversed
		// (00112233 becomes 33 22 11 00), and its last eight bytes keep their order.
		assertArrayEquals(new byte[] { 15, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, (byte) 0x80,
				0x33, 0x22, 0x11, 0x00, 0x55, 0x44, 0x77, 0x66,
				(byte) 0x88, (byte) 0x99, (byte) 0xaa, (byte) 0xbb, (byte) 0xcc, (byte) 0xdd, (byte) 0xee, (byte) 0xff },
				bytes.toByteArray());
	}

	@Test
	public void streamReaderEndsAtStreamEnd() {
		StreamBinaryReader reader = new StreamBinaryReader(new MemoryStream(new byte[] { 1, 2 }, false), BitConverter.littleEndian);
		// readBytes returns only the 2 bytes that exist when 5 are asked; readByte at the end then
		// throws, unlike MemoryStream.readByte, which gives -1.
		assertArrayEquals(new byte[] { 1, 2 }, reader.readBytes(5));
		try {
			reader.readByte();
			fail();
		} catch (EndOfStreamException expected) {
		}
	}

	@Test
	public void droppedWriterLeavesItsStreamOpen() {
		MemoryStream stream = new MemoryStream();
		new StreamBinaryWriter(stream, BitConverter.littleEndian).writeInt32(7);
		for (int i = 0; i < 5; i++) {
			// Several collect-and-finalize passes give a dropped writer's finalizer its chance to
			// run before the stream is checked.
			System.gc();
			System.runFinalization();
		}
		// The stream still holds the int 7 little-endian, with length 4.
		assertArrayEquals(new byte[] { 7, 0, 0, 0 }, stream.toByteArray());
		assertEquals(4, stream.getLength());
	}

	@Test
	public void byteArrayPoolHandsOutZeroedBuffersOnce() {
		byte[] buffer = ByteArrayPool.takeBuffer();
		assertEquals(ByteArrayPool.BUF_LENGTH, buffer.length);
		buffer[0] = 5;
		ByteArrayPool.returnBuffer(buffer);
		// A buffer returned twice must still be handed out only once: the next two takes are
		// distinct arrays.
		ByteArrayPool.returnBuffer(buffer);
		byte[] first = ByteArrayPool.takeBuffer();
		byte[] second = ByteArrayPool.takeBuffer();
		assertNotSame(first, second);
		// Whichever take got the returned buffer sees byte 0 reset from 5 to 0.
		assertEquals(0, (first == buffer ? first : second)[0]);
	}
}
