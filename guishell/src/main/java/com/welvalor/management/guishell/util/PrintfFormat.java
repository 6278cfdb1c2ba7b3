package com.welvalor.management.guishell.util;

import java.util.Locale;

/**
 * C printf style formatting of one double value.
 * <p>
 * The format holds literal text and one conversion
 * <code>%[flags][width][.precision]conversion</code>: flags '-', '+', ' ', '0', '#';
 * conversions f, e, E, g and G. "%%" is a literal percent sign. Unlike java.util.Formatter,
 * %g follows C: precision 6 by default, counted in significant digits, and trailing zeros and a
 * trailing decimal point are dropped unless '#' is given. For example "%gMB" formats 1024.0 as
 * "1024MB" and "%4.1fGB" formats 1.5 as " 1.5GB".
 */
public class PrintfFormat {

    /**
     * Everything after the conversion, with "%%" already turned into a single '%'.
     */
    private final String prefix;
    private final String suffix;
    private boolean leftAlign;
    private boolean plus;
    private boolean space;
    private boolean zeroPad;
    private boolean alternate;
    private int width = 0;
    /**
     * -1 means no precision was given; format then uses 6.
     */
    private int precision = -1;
    private char conversion;

    /**
     * @throws IllegalArgumentException if the format has no conversion or an unsupported one
     */
    public PrintfFormat(String fmt) {
        StringBuilder lead = new StringBuilder();
        int i = 0;
        while (i < fmt.length()) {
            char c = fmt.charAt(i);
            // "%%" before the conversion is a literal percent sign and does not start it.
            if (c == '%' && i + 1 < fmt.length() && fmt.charAt(i + 1) == '%') {
                lead.append('%');
                i += 2;
            } else if (c == '%') {
                break;
            } else {
                lead.append(c);
                i++;
            }
        }
        // Reached only when the format has no lone '%'. A lone '%' at the very end breaks out of
        // the loop above and fails at the conversion check below instead.
        if (i >= fmt.length()) {
            throw new IllegalArgumentException("No conversion in format: " + fmt);
        }
        prefix = lead.toString();
        i++;
        // Flags may come in any order and may repeat. The loop only admits these five characters,
        // so the default case is '#'.
        for (; i < fmt.length() && "-+ 0#".indexOf(fmt.charAt(i)) >= 0; i++) {
            switch (fmt.charAt(i)) {
            case '-': leftAlign = true; break;
            case '+': plus = true; break;
            case ' ': space = true; break;
            case '0': zeroPad = true; break;
            default: alternate = true; break;
            }
        }
        // A leading '0' was already taken as a flag, so "%05f" gives zeroPad and width 5.
        for (; i < fmt.length() && Character.isDigit(fmt.charAt(i)); i++) {
            width = width * 10 + (fmt.charAt(i) - '0');
        }
        if (i < fmt.length() && fmt.charAt(i) == '.') {
            // A '.' with no digits means precision 0, as in C: "%.f" formats 2.5 with no fraction.
            precision = 0;
            for (i++; i < fmt.length() && Character.isDigit(fmt.charAt(i)); i++) {
                precision = precision * 10 + (fmt.charAt(i) - '0');
            }
        }
        // Only one conversion character is accepted, so length modifiers such as "%lf" are
        // rejected.
        if (i >= fmt.length() || "feEgG".indexOf(fmt.charAt(i)) < 0) {
            throw new IllegalArgumentException("Unsupported conversion in format: " + fmt);
        }
        conversion = fmt.charAt(i);
        // Only "%%" is unescaped here, and a single '%' in the suffix stays literal; there is
        // never a second conversion.
        suffix = fmt.substring(i + 1).replace("%%", "%");
    }

    public String sprintf(double x) {
        String body;
        if (Double.isNaN(x) || Double.isInfinite(x)) {
            body = Double.isNaN(x) ? "nan" : "inf";
        } else {
            body = format(Math.abs(x));
        }
        // The whole body is uppercased, so %E and %G also give "INF", "NAN" and an upper-case 'E'.
        if (Character.isUpperCase(conversion)) {
            body = body.toUpperCase(Locale.ROOT);
        }
        // 1 / -0.0 is negative infinity, so negative zero keeps its '-'. NaN compares false both
        // ways and gets no '-'.
        String sign = (x < 0 || (x == 0 && 1 / x < 0)) ? "-" : plus ? "+" : space ? " " : "";
        StringBuilder out = new StringBuilder();
        // A negative pad adds nothing; a body wider than width is never cut.
        int pad = width - sign.length() - body.length();
        if (leftAlign) {
            out.append(sign).append(body);
            for (; pad > 0; pad--) {
                out.append(' ');
            }
        } else if (zeroPad && Character.isDigit(body.charAt(0))) {
            out.append(sign);
            for (; pad > 0; pad--) {
                out.append('0');
            }
            out.append(body);
        } else {
            for (; pad > 0; pad--) {
                out.append(' ');
            }
            out.append(sign).append(body);
        }
        return prefix + out + suffix;
    }

    /** Formats a non-negative finite value without its sign. */
    private String format(double v) {
        int p = precision < 0 ? 6 : precision;
        switch (Character.toLowerCase(conversion)) {
        case 'f':
            return fixed(v, p);
        case 'e':
            return exponent(v, p);
        default:
            // %g: P significant digits; the exponent X decides between the two styles
            int sig = p == 0 ? 1 : p;
            // Rounding to sig digits comes first, so the exponent is that of the rounded value.
            // With "%g", 999999.5 becomes 1.00000e+06 and takes the exponential style.
            String e = exponent(v, sig - 1);
            // Java writes the exponent with a sign and at least two digits, such as "+06";
            // parseInt accepts the leading '+'.
            int x = Integer.parseInt(e.substring(e.indexOf('e') + 1));
            // 1024 with sig 6 has exponent 3, so fixed(1024, 2) gives "1024.00" and stripping
            // gives "1024". 0.0001 has exponent -4 and still takes the fixed style.
            String s = (x < sig && x >= -4) ? fixed(v, sig - 1 - x) : e;
            return alternate ? s : stripZeros(s);
        }
    }

    private String fixed(double v, int p) {
        // Locale.ROOT keeps '.' as the decimal point; stripZeros and the exponent parse rely on
        // it.
        String s = String.format(Locale.ROOT, "%." + p + "f", v);
        // With '#' and precision 0 the point stays: "%#.0f" formats 3 as "3.".
        return (alternate && p == 0) ? s + "." : s;
    }

    private String exponent(double v, int p) {
        String s = String.format(Locale.ROOT, "%." + p + "e", v);
        return (alternate && p == 0) ? s.replace("e", ".e") : s;
    }

    /** Drops trailing zeros of the fraction, then a trailing decimal point. */
    private static String stripZeros(String s) {
        int e = s.indexOf('e');
        String mantissa = e < 0 ? s : s.substring(0, e);
        String exp = e < 0 ? "" : s.substring(e);
        // Without a point the zeros are integer digits: "100" must not become "1".
        if (mantissa.indexOf('.') >= 0) {
            // "1.500000e+00" becomes "1.5e+00", and "2.000000" becomes "2".
            mantissa = mantissa.replaceAll("0+$", "");
            if (mantissa.endsWith(".")) {
                mantissa = mantissa.substring(0, mantissa.length() - 1);
            }
        }
        return mantissa + exp;
    }
}
