/*
 * Static numeric helpers: decimal trimming through BigDecimal, and a running least common multiple
 * built on recursive Euclid gcd.
 */
package cn.talrolor.lib.util.numeric;

import java.math.BigDecimal;
import java.util.List;

/**
 * 数字工具
 */
public class NumberUtils {

    /**
     * 去掉小数末尾的 0：2.50 → "2.5"，3.0 → "3"
     */
    public static String trimTrailingZero(double value) {
        BigDecimal decimal = new BigDecimal(String.valueOf(value)).stripTrailingZeros();
        // Example: 100.0 becomes 1E+2 after stripping, with scale -2, and setScale(0) then prints
        // "100".
        return decimal.scale() < 0 ? decimal.setScale(0).toPlainString() : decimal.toPlainString();
    }

    /**
     * 列表前 n 个数的最小公倍数
     */
    public static int lcmOfList(List<Integer> values, int n) {
        // With n of 0 or an empty list, the result stays 1.
        int lcm = 1;
        for (int i = 0; i < n && i < values.size(); i++) {
            // Dividing before multiplying keeps the intermediate value small. For 4 then 6: 4 /
            // gcd(4,6) = 2, and 2 times 6 is 12.
            lcm = lcm / gcd(lcm, values.get(i)) * values.get(i);
        }
        return lcm;
    }

    private static int gcd(int a, int b) {
        return b == 0 ? a : gcd(b, a % b);
    }
}
