/*
 * Stores a date-time as 100-nanosecond ticks counted from 0001-01-01 00:00 UTC, and converts to
 * and from LocalDateTime through UTC epoch seconds.
 */
package evratix.framework.system;

import java.time.LocalDateTime;
import java.time.ZoneOffset;

/**
 * 日期时间，以 .NET 的刻度（自 0001-01-01 00:00:00 起的 100 纳秒数）保存，线上占 8 字节。
 */
public final class DateTime
{
	private static final long TICKS_PER_SECOND=10000000L;

	private static final long EPOCH_SECONDS=LocalDateTime.of(1,1,1,0,0).toEpochSecond(ZoneOffset.UTC);

	private final long mTicks;

	public DateTime(long ticks)
	{
		mTicks=ticks;
	}

	public DateTime(LocalDateTime value)
	{
		// Whole seconds times ten million, plus nanoseconds divided by 100: 1 s and 250 ns past
		// the start gives 10000002, and the 50 ns left over are dropped.
		this((value.toEpochSecond(ZoneOffset.UTC)-EPOCH_SECONDS)*TICKS_PER_SECOND+value.getNano()/100);
	}

	public long getTicks()
	{
		return mTicks;
	}

	public LocalDateTime toLocalDateTime()
	{
		// floorDiv and floorMod keep negative ticks in range: -1 becomes second -1 with 999999900
		// nanos.
		long seconds=Math.floorDiv(mTicks,TICKS_PER_SECOND);
		int nanos=(int)Math.floorMod(mTicks,TICKS_PER_SECOND)*100;
		return LocalDateTime.ofEpochSecond(EPOCH_SECONDS+seconds,nanos,ZoneOffset.UTC);
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof DateTime && ((DateTime)o).mTicks==mTicks;
	}

	@Override
	public int hashCode()
	{
		return Long.hashCode(mTicks);
	}

	@Override
	public String toString()
	{
		return toLocalDateTime().toString();
	}
}
