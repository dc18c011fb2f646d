/*
 * Round-trips values through ObjectBinaryOutput and ObjectBinaryInput: primitives, strings, dates,
 * GUIDs, enums, classes, arrays, lists, maps, graphs with shared and self references,
 * InvokeContext with its RuntimeError, and a type found through its registered alias. write()
 * encodes the given values in order into one stream and read() decodes that many from it, so
 * references between top-level values in one stream are kept. The last test feeds hand-built bytes
 * and expects NotSupportedException naming the type.
 */
package evratix.framework.runtime.serialization;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.Test;

import evratix.framework.io.MemoryStream;
import evratix.framework.runtime.InvokeContext;
import evratix.framework.runtime.RuntimeError;
import evratix.framework.system.BitConverter;
import evratix.framework.system.DBNull;
import evratix.framework.system.DateTime;
import evratix.framework.system.IIntEnumValue;
import evratix.framework.system.NotSupportedException;
import ro.zallario.UploadStartPara;

public class ObjectBinarySerializationTest {

	/**
	 * The int values 3 and 7 differ from the ordinals 0 and 1.
	 */
	public enum Color implements IIntEnumValue {
		RED(3), BLUE(7);
		private final int mValue;
		Color(int value) { mValue = value; }
		public int value() { return mValue; }
	}

	/**
	 * The field sits in a superclass, so the graph test can check that inherited fields come back.
	 */
	public static class Base implements Serializable {
		protected String name;
	}

	public static class Node extends Base {
		int count;
		Node self;
		Color color;
		List<Object> items;
	}

	/**
	 * A named subclass of ArrayList, used to check that the class itself comes back, not only the
	 * contents.
	 */
	public static class IntList extends ArrayList<Integer> { }

	public static class Made {
		static boolean made;
		/**
		 * Records whether the constructor ran; the bad-input test expects it not to.
		 */
		public Made() { made = true; }
	}

	private static byte[] write(BitConverter converter, Object... values) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectBinaryOutput output = new ObjectBinaryOutput(bytes, converter);
		for (Object value : values)
			output.writeObject(value);
		// The output is closed before its bytes are taken.
		output.close();
		return bytes.toByteArray();
	}

	private static List<Object> read(BitConverter converter, byte[] data, int count) {
		ObjectBinaryInput input = new ObjectBinaryInput(new MemoryStream(data, false), converter);
		List<Object> result = new ArrayList<Object>();
		for (int i = 0; i < count; i++)
			result.add(input.readObject());
		return result;
	}

	private static Object roundTrip(Object value) {
		return read(BitConverter.littleEndian, write(BitConverter.littleEndian, value), 1).get(0);
	}

	@Test
	public void valuesComeBackEqualInBothByteOrders() {
		// Mixes primitives of each width, a string written twice, DBNull, null, an enum and two
		// Class objects; both byte orders must give back an equal list.
		Object[] values = { true, false, (byte) -5, 'x', (short) -300, 0, 123456, -9876543210L, 1.5f, -2.25,
				new BigDecimal("-12345678901234567890.123"), "中文 text", "", "中文 text", new DateTime(637000000000000000L),
				UUID.fromString("01234567-89ab-cdef-0123-456789abcdef"), new UUID(0, 0), DBNull.VALUE, null, Color.BLUE,
				String.class, Node.class };
		for (BitConverter converter : new BitConverter[] { BitConverter.littleEndian, BitConverter.bigEndian }) {
			assertEquals(Arrays.asList(values), read(converter, write(converter, values), values.length));
		}
	}

	@Test
	public void repeatedStringIsWrittenAsReference() {
		String text = "a string written twice";
		int once = write(BitConverter.littleEndian, text).length;
		int twice = write(BitConverter.littleEndian, text, text).length;
		// The second copy costs 5 bytes, one byte plus a 4-byte int referring back, instead of the
		// whole string again.
		assertEquals(1 + 4, twice - once);
	}

	@Test
	public void arraysListsAndMapsComeBackEqual() {
		int[] ints = { 1, -2, 3 };
		String[] strings = { "a", "b", "a", "", null };
		Object[] objects = { 1, "two", null, new BigDecimal("3.5") };
		DateTime[] dates = { new DateTime(1), new DateTime(2) };
		IntList typed = new IntList();
		typed.addAll(Arrays.asList(4, 5, 6));
		ArrayList<Object> untyped = new ArrayList<Object>(Arrays.asList("x", 1, null, true));
		Map<Object, Object> map = new HashMap<Object, Object>();
		map.put("k", 1L);
		map.put(2, new ArrayList<Object>(Arrays.asList("nested")));

		assertArrayEquals(ints, (int[]) roundTrip(ints));
		assertArrayEquals(strings, (Object[]) roundTrip(strings));
		assertArrayEquals(objects, (Object[]) roundTrip(objects));
		assertArrayEquals(dates, (Object[]) roundTrip(dates));
		Object typedBack = roundTrip(typed);
		// The exact subclass IntList comes back, not a plain ArrayList.
		assertEquals(IntList.class, typedBack.getClass());
		assertEquals(typed, typedBack);
		assertEquals(untyped, roundTrip(untyped));
		assertEquals(map, roundTrip(map));
	}

	@Test
	public void objectGraphKeepsSuperFieldsAndBackReferences() {
		Node node = new Node();
		node.name = "root";
		node.count = 42;
		node.self = node;
		node.color = Color.RED;
		Node child = new Node();
		child.name = "child";
		node.items = new ArrayList<Object>(Arrays.asList(child, child, "end"));

		// Two objects of one class in one stream: the second class definition is a reference.
		List<Object> back = read(BitConverter.littleEndian, write(BitConverter.littleEndian, node, child), 2);
		Node first = (Node) back.get(0);
		assertEquals("root", first.name);
		assertEquals(42, first.count);
		assertSame(first, first.self);
		assertEquals(Color.RED, first.color);
		Node firstChild = (Node) first.items.get(0);
		assertEquals("child", firstChild.name);
		// The child listed twice reads back as one object, and the second top-level value is that
		// same object, so references reach across writeObject calls on one stream.
		assertSame(firstChild, first.items.get(1));
		assertSame(firstChild, back.get(1));
		assertEquals("end", first.items.get(2));

		// Equal but distinct lists stay two lists; a list that holds itself comes back so.
		ArrayList<Object> loop = new ArrayList<Object>();
		loop.add(loop);
		Object[] lists = (Object[]) roundTrip(new Object[] { new ArrayList<Object>(Arrays.asList("x")), new ArrayList<Object>(Arrays.asList("x")), loop });
		// Lists are matched by identity, not equality: two equal lists come back equal but
		// distinct.
		assertEquals(lists[0], lists[1]);
		assertNotSame(lists[0], lists[1]);
		assertSame(lists[2], ((List<?>) lists[2]).get(0));
	}

	@Test
	public void invokeContextAndRuntimeErrorComeBack() {
		InvokeContext context = new InvokeContext();
		context.setRemoteEndPoint("end");
		context.setMethodName("Method");
		context.setArguments(new Object[] { "arg", 7 });
		context.setReturnValue(new BigDecimal("1.25"));
		RuntimeError error = new RuntimeError();
		error.setErrorCode(12);
		error.setMessage("failed");
		context.setInnerException(error);

		InvokeContext back = (InvokeContext) roundTrip(context);
		assertEquals("Method", back.getMethodName());
		assertArrayEquals(new Object[] { "arg", 7 }, back.getArguments());
		assertEquals(new BigDecimal("1.25"), back.getReturnValue());
		// The inner RuntimeError keeps its code and message.
		assertEquals(12, back.getInnerException().getErrorCode());
		assertEquals("failed", back.getInnerException().getMessage());
	}

	@Test
	public void binarySerializableIsFoundByItsAlias() {
		UploadStartPara para = new UploadStartPara();
		para.id = UUID.randomUUID();
		para.length = 99;
		byte[] data = write(BitConverter.littleEndian, para);
		// The class is written under its alias, which shows as UTF-8 text in the bytes.
		assertTrue(new String(data, java.nio.charset.StandardCharsets.UTF_8).contains("RO.UploadStartPara"));

		// Registering the alias before reading lets the reader map that name back to
		// UploadStartPara.
		RuntimeConfigClassResolver.registeRemoteClassAlias(UploadStartPara.class);
		UploadStartPara back = (UploadStartPara) read(BitConverter.littleEndian, data, 1).get(0);
		assertEquals(para.id, back.id);
		assertEquals(99, back.length);
	}

	@Test
	public void badInputFailsWithProjectExceptions() {
		try {
			// A header the reader does not support fails in the constructor, before any object is
			// read.
			new ObjectBinaryInput(new ByteArrayInputStream(new byte[] { (byte) 0xff, 2 }));
			fail("header");
		} catch (NotSupportedException expected) {
		}
		// A collection whose type is named but unknown, or is a type the writer never writes.
		for (String name : new String[] { "No.Such.Type", Made.class.getName() }) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectBinaryOutput output = new ObjectBinaryOutput(bytes);
			output.writeByte((byte) 19);
			output.writeByte((byte) 14);
			output.writeByte((byte) 10);
			output.writeUTF(name);
			output.writeInt32(0);
			output.writeInt32(0);
			try {
				new ObjectBinaryInput(new ByteArrayInputStream(bytes.toByteArray())).readObject();
				fail("type");
			} catch (NotSupportedException expected) {
				// The exception message names the type that could not be read.
				assertTrue(expected.getMessage().contains(name));
			}
		}
		// Made's constructor never ran, so rejecting a known class does not create an instance of
		// it first.
		assertFalse(Made.made);
	}
}
