package app.veltavio;

import java.util.Date;

/**
 * Same as {@link ValueConverter} but integer and long values are converted to dates.
 */
class DateValueConverter extends ValueConverter {

	@Override
	public Object convertDate(Date date) {
		return date;
	}

	@Override
	public Object convertInteger(Integer i) {
		// Numbers are read as milliseconds since the epoch, e.g. 1000 is 1970-01-01T00:00:01Z. A
		// null value fails on unboxing.
		return convertDate(new Date(i));
	}

	@Override
	public Object convertLong(Long l) {
		return convertDate(new Date(l));
	}

	@Override
	public Object convertString(String str) {
		return super.convertString(str);
	}
}
