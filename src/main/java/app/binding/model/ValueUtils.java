package app.binding.model;

import lecho.lib.hellocharts.model.PointValue;

import java.util.List;

public class ValueUtils {
    /**
     * Strictly less than eps counts as equal: (1.0005, 1.0, 1e-3) gives 0, but a difference of
     * exactly eps does not.
     */
    public static int compareWithEpsilon(float a, float b, float eps) {
        float abs = a - b;
        if (Math.abs(abs) < eps) {
            return 0;
        }
        return (abs < 0) ? -1 : 1;
    }

    /***
     * 返回应该所处的线段的左端点或右端点(精度到eps)
     */
    public static int findNearestIndex(float value, List<PointValue> lst) {
        // Assumes entries sorted ascending by x. Values outside the range snap to the first or
        // last index.
        if (lst.size() == 0) {
            return 0;
        }
        // Average spacing: x running from 0 to 9 over 10 entries gives 0.9.
        float eps = (lst.get(lst.size() - 1).getX() - lst.get(0).getX()) / (lst.size());
        int num = lst.size();

        int l = 0, r = num - 1, m = num / 2;
        if (value < lst.get(l).getX()) {
            return l;
        }
        if (value > lst.get(r).getX()) {
            return r;
        }
        float dif = Float.MAX_VALUE;
        while (true) {
            int len = r - l;
            if (len % 2 != 0 && m != 1) ++len;
            int mid = l + len / 2;
            float curDif = value - lst.get(mid).getX();
            // Returns the nearer of mid and m, the midpoint from the previous round (num / 2 at
            // first).
            if (len <= 2 || (compareWithEpsilon(Math.abs(curDif), eps, 1e-3f) <= 0 && Math.abs(curDif) >= Math.abs(dif))) {
                return Math.abs(curDif) < Math.abs(dif) ? mid : m;
            } else if (curDif < 0) {
                r = mid;
            } else {
                l = mid;
            }
            m = mid;
            dif = curDif;
        }
    }
    /***
     * 找到对应x值处的index
     * @param value x值
     * @param lst 点列表
     * @return 对应x值在lst中的index
     * @throws Exception 找不到对应x值时
     */
    public static int findExactIndex(float value, List<PointValue> lst) throws Exception {
        int num = lst.size();

        int l = 0, r = num - 1, m = num / 2;
        while (true) {
            // 只剩两个端点时直接比较
            if (r - l <= 1) {
                if (compareWithEpsilon(value, lst.get(l).getX(), 1e-3f) == 0) return l;
                if (compareWithEpsilon(value, lst.get(r).getX(), 1e-3f) == 0) return r;
                throw new Exception("no such x xValue");
            }
            int len = r - l;
            // An odd span is rounded up so the midpoint falls on the right half, except when m is
            // 1.
            if (len % 2 != 0 && m != 1) ++len;
            m = l + len / 2;

            int compare = compareWithEpsilon(value, lst.get(m).getX(), 1e-3f);
            if (compare == 0) {
                return m;
            }
            if (len < 1)
                throw new Exception("no such x xValue");
            if (compare < 0) {
                r = m;
            } else {
                l = m;
            }
        }
    }
}
