/*
 * Declares the one-method conversion contract that every filter in this package implements: filter
 * maps an input of type E to a result of type T and may throw. The nested Date interface adds
 * shared SimpleDateFormat patterns for the date filters.
 */
package com.tools.typefilter;

public interface FilterRef<T, E> {
	public T filter(final E object) throws Exception;

	/**
	 * Each constant is a SimpleDateFormat pattern; the names tell whether slashes, dashes or no
	 * separators are used.
	 */
	public interface Date<T, E> extends FilterRef<T, E> {
		public static final String LONG_TIME = "HHmmss";
		public static final String DATE_TIME_NO_SLASH = "yyyyMMddHHmmss";
		public static final String DATE_TIME = "yyyy/MM/dd HH:mm:ss";
		public static final String DATE_HM = "yyyy/MM/dd HH:mm";
		public static final String NO_SLASH = "yyyyMMdd";
		public static final String DEFAULT = "yyyy/MM/dd";
		public static final String TIME = "HH:mm:ss";
		public static final String HM = "HH:mm";
		public static final String SHORT_TIME = "HHmm";
		public static final String DATE_TIME_LINE = "yyyy-MM-dd HH:mm:ss";
		public static final String YM_NO_SLASH = "yyyyMM";
		public static final String YMR_SLASH = "yyyy-MM-dd";
		public static final String YM = "yyyy/MM";
	}

}
