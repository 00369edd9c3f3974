package app.base.mvp.util;

import lib.kit.util.date.DateFormatter;

/**
 * The name PersonDataActivity uses for {@link DateFormatter}.
 */
public class DateFormatUtils extends DateFormatter {
}
