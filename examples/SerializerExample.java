/*
 * Builds one Order whose fields hold text, a decimal, a time, a list with a repeated item, a map
 * and a reference back to the order itself. It writes the order with ObjectBinaryOutput into a
 * byte array, then reads it back with ObjectBinaryInput from those bytes. It prints the written
 * object, the byte count and the object read.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import evratix.framework.runtime.serialization.ObjectBinaryInput;
import evratix.framework.runtime.serialization.ObjectBinaryOutput;
import evratix.framework.runtime.serialization.RemoteClassAlias;
import evratix.framework.runtime.serialization.RuntimeConfigClassResolver;
import evratix.framework.system.DateTime;

/**
 * Writes a small object graph with the serializer, reads it back and prints both.
 */
public class SerializerExample
{
	/**
	 * Activator.getClassName takes the first value of this annotation as the name written for the
	 * type, in place of its Java name.
	 */
	@RemoteClassAlias("Example.Order")
	public static class Order implements Serializable
	{
		String customer;
		BigDecimal total;
		DateTime created;
		List<String> lines = new ArrayList<String>();
		Map<String, Integer> stock = new HashMap<String, Integer>();
		/**
		 * main sets this to the order itself, so writing the graph has to cope with a cycle.
		 */
		Order next;

		@Override
		public String toString()
		{
			// Only whether next is this same object is printed, since printing next itself would
			// call this toString again without end.
			return "Order{customer=" + customer + ", total=" + total + ", created=" + created + ", lines=" + lines
					+ ", stock=" + stock + ", next is self=" + (next == this) + "}";
		}
	}

	public static void main(String[] args)
	{
		Order order = new Order();
		order.customer = "济南";
		order.total = new BigDecimal("1234.50");
		order.created = new DateTime(LocalDateTime.of(2026, 12, 17, 8, 30));
		order.lines.add("camera");
		order.lines.add("camera");
		order.stock.put("camera", 3);
		order.next = order;

		// The type travels under its alias; the reader finds the class through the registration.
		RuntimeConfigClassResolver.registeRemoteClassAlias(Order.class);

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectBinaryOutput output = new ObjectBinaryOutput(bytes);
		output.writeObject(order);
		output.close();

		Object back = new ObjectBinaryInput(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		System.out.println("written: " + order);
		System.out.println("bytes:   " + bytes.size());
		System.out.println("read:    " + back);
	}
}
