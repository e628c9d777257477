/*
 * Reduces a chart line to pixelWidth slots, keeping each block's minimum and maximum y plus the
 * first and last samples. setValues and setPixelWidth recompute density, the number of values per
 * pixel. They then either publish the raw list or call compressPoints, which splits the list into
 * one segment per pool task, all writing into one shared slot list. The volatile pendingPoints
 * marks the newest batch. A task publishes to compressedPoints, and calls postInvalidate on
 * targetView, only if its batch is still newest and validateSamples passes. setExecutor triggers
 * nothing, so it must come before setValues or setPixelWidth for compression to happen.
 */
package app.binding.model;

import android.util.Log;
import android.view.View;

import app.log.Logger;
import app.util2.NumberFormatter;

import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.PointValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Compresses the list from getValues() to pixelWidth slots by keeping each block's minimum and maximum y
 * value, in their original order.
 */
public class PathCompressor extends Line {
    /**
     * Holds either the raw list from getValues() or a finished compressed batch. A finished batch
     * replaces this list as a whole.
     */
    public List<PointValue> compressedPoints = new ArrayList<PointValue>();
    // The list of the newest batch while it compresses; only that batch publishes.
    private volatile List<PointValue> pendingPoints;
    /**
     * Number of slots in a compressed list. It stays 0 until setPixelWidth stores a positive
     * width, and until then density keeps its earlier value.
     */
    public int pixelWidth;
    /**
     * The default of 1.0 keeps lists uncompressed until a width is known, because compression
     * needs more than 2 values per pixel.
     */
    public double density = 1.0;  // sample num / width
    /**
     * Its core pool size sets how many segments a list is split into. Null turns compression off.
     */
    public ThreadPoolExecutor executor;
    /**
     * postInvalidate is used on it because publishing can happen on a pool thread.
     */
    public View targetView;

    public boolean isCompressing() {
        // True from the start of a compressing batch until it publishes, or until compressPoints
        // takes its direct path.
        return pendingPoints != null;
    }

    public PathCompressor() {
    }

    public List<PointValue> getCompressedPoints() {
        return compressedPoints;
    }

    public void setCompressedPoints(List<PointValue> compressedPoints) {
        this.compressedPoints = compressedPoints;
    }

    public void setExecutor(ThreadPoolExecutor executor) {
        this.executor = executor;
    }

    public void setTargetView(View targetView) {
        this.targetView = targetView;
    }

    @Override
    public void setValues(List<PointValue> values) {
        super.setValues(values);
        // density is recomputed for each list once the width is known. For example, 10000 values
        // over 1000 pixels give 10.
        if (values != null && pixelWidth > 0) {

            density = (double) values.size() / pixelWidth;
        }
        // Null or empty lists, and lists at 2 or fewer values per pixel, are published unchanged
        // with no background work.
        if (executor == null || values == null || values.size() <= 0
                || density == Double.POSITIVE_INFINITY || density <= 2) {
            setCompressedPoints(values);
        } else {
            Logger.logLong("set values", "tag_debug");
            compressPoints();
        }

    }

    public void setPixelWidth(int pixelWidth) {
        Logger.logLong("set pixels " + pixelWidth, "tag_debug");

        // Recompresses when the width changes, or when density falls below 2 so that
        // compressPoints publishes the raw list. Nothing is stored while there are no values or
        // the width is not positive.
        if (getValues() != null && pixelWidth > 0) {
            density = (double) getValues().size() / pixelWidth;
            if (this.pixelWidth != pixelWidth || density < 2) {
                this.pixelWidth = pixelWidth;

                compressPoints();
            } else {
                this.pixelWidth = pixelWidth;
            }

        }

    }

    // 使用指定的线程池进行压缩
    // [i*size/count, (i+1)*size/count )
    public final void compressPoints() {
        // Below 2 values per pixel, or without an executor, the uncompressed list is published and
        // redrawn at once.
        if (density < 2 || executor == null) {
            pendingPoints = null;
            setCompressedPoints(getValues());
            Logger.logLong("1************invalidate************** " + System.currentTimeMillis(), "draw_path");
            if (targetView != null) {
                targetView.postInvalidate();
            }
            return;
        }

        // Each batch keeps the list, width and density that it started with.
        final List<PointValue> values = getValues();
        final int pixelWidth = this.pixelWidth;
        final double density = this.density;
        // Example: 10000 values and a core pool of 4 give step 2500 and remainder 0, so 4 tasks
        // start at 0, 2500, 5000 and 7500. With 10001 values the step is 2500.25 and the remainder
        // is 1. The fourth task then runs to the end, and a fifth starts at 10001, is clamped to
        // 10000 and only fills the end slots.
        final int count = executor.getCorePoolSize();
        final double step = (double) values.size() / count;
        final int remainder = values.size() % count;
        // Fixed-size, array-backed list of pixelWidth nulls. A null slot means not yet written,
        // and each write below first checks for null, so the first task to reach a slot keeps it.
        final List<PointValue> compressed = Arrays.asList(new PointValue[pixelWidth]);
        int threadCount = remainder == 0 ? count : count + 1;
        // Marking this list as pending makes any older batch that is still running fail its
        // publish check.
        pendingPoints = compressed;

        for (int i = 0; i < threadCount; i++) {
            // 提交的任务
            final int segment = i;
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    try {
                        // A segment's endIndex equals the next segment's firstIndex. The loop
                        // stops before endIndex, so that boundary sample is scanned only by the
                        // next task, as its seed.
                        int endIndex = (int) Math.round((segment + 1) * step);
                        int firstIndex = (int) Math.round(segment * step);
                        int minIndex = firstIndex;
                        int maxIndex = firstIndex;
                        // 处理最后一段的end索引值
                        if (segment == (threadCount - 1)) {
                            // The last task stops before size - 1 and never scans that sample; the
                            // endpoint step below puts it into the last slot instead.
                            endIndex = values.size() - 1;
                            if (firstIndex >= (values.size() - 1)) {
                                firstIndex = values.size() - 1;
                                minIndex = firstIndex;
                                maxIndex = firstIndex;
                            }
                        }

                        // The segment's first sample seeds both extremes, which is why the loop
                        // starts at firstIndex + 1.
                        float maxY = values.get(firstIndex).getY();
                        float minY = values.get(firstIndex).getY();
                        // 临界点始终添加了
                        if (compressed.get(0) == null) {
                            compressed.set(0, values.get(0));
                        }
                        if (compressed.get(pixelWidth - 1) == null) {
                            compressed.set(pixelWidth - 1, values.get(values.size() - 1));
                        }
                        Logger.logLong(">>>>>>>>>>>>>>>>>>>>>>>>run "+(int)((firstIndex+1)/(density*2)*2)+" to "
                                +(int)((endIndex-1) / (density * 2) * 2)+" "+Thread.currentThread().getName(), "tag_debug");
                        for (int m = firstIndex+1; m < endIndex; m++) {

                            // 计算最大值 最小值 对应的索引，相同的保存前一个
                            if (maxY < values.get(m).getY() ) {
                                maxY = values.get(m).getY() ;
                                maxIndex = m;
                            }
                            if( minY > values.get(m).getY() ){
                                minY = values.get(m).getY() ;
                                minIndex = m;
                            }

                            // t counts blocks of 2 * density samples, so 2 * t is the slot for
                            // sample m and d is how far m sits inside its block. limit is half of
                            // the amount t grows per sample, so the branch below only catches
                            // samples within that distance of a block boundary. Example: density
                            // 10 gives 20-sample blocks and limit 0.025; m = 45 gives t = 2.25, d
                            // = 0.25, slot 4.
                            double t = (m / (density * 2));
                            double d = t - (long) t;
                            double limit = 1 / density * 0.25;
                            if (NumberFormatter.compareWithTolerance(d, 1-limit, 0.0000000001) < 0 && NumberFormatter.compareWithTolerance(d, limit, 0.0000000001)>=0) {
                                // 至像素间隔段的最后一个数据时，只保存最大值和最小值
                                if (m == endIndex - 1) {

                                    int targetIndex = (int) (2 * t);
                                   // Past the middle of its block, a segment's last sample writes
                                   // the pending pair into slots targetIndex - 1 and targetIndex.
                                   // Before the middle, it writes one value at targetIndex, using
                                   // m's x and whichever extreme was found later.
                                   if(d>0.5){
                                       // minIndex > maxIndex means the maximum came first, so it
                                       // takes the lower slot and the raw order of the trace is
                                       // kept.
                                       if (minIndex > maxIndex) {
                                           if (compressed.get(targetIndex - 1) == null) {
                                               compressed.set(targetIndex - 1, new PointValue(values.get(maxIndex).getX(), maxY));
                                           }
                                           if (compressed.get(targetIndex) == null) {
                                               compressed.set(targetIndex, new PointValue(values.get(minIndex).getX(), minY));
                                           }
                                       } else {
                                           if (compressed.get(targetIndex - 1) == null) {
                                               compressed.set(targetIndex - 1, new PointValue(values.get(minIndex).getX(), minY));
                                           }

                                           if (compressed.get(targetIndex) == null) {
                                               compressed.set(targetIndex, new PointValue(values.get(maxIndex).getX(), maxY));
                                           }
                                       }
                                       // 更新参考点
                                       if (m < values.size() - 1) {
                                           // Reseeding from m + 1 starts the next block's extremes
                                           // fresh. This is skipped at the final sample, which has
                                           // no successor.
                                           maxY = values.get(m + 1).getY();
                                           minY=maxY;
                                           maxIndex = m + 1;
                                           minIndex = m + 1;
                                       }
                                   }else{
                                       // 根据最大值和最小值与参考点的判断决定哪个先存，如果相同就满足先存 先存一个就不再保存
                                       if (compressed.get(targetIndex) == null) {
                                           if (minIndex > maxIndex) {
                                               compressed.set(targetIndex, new PointValue(values.get(m).getX(), minY));
                                           } else {
                                               compressed.set(targetIndex, new PointValue(values.get(m).getX(), maxY));
                                           }
                                       }
                                   }

                                } else if (m == values.size() - 1) {
                                    // m处于最后
                                    if (d > 0.5) {
                                        // Same pairing as above, but written into the last two
                                        // slots because m is the final sample of the whole list.
                                        if (minIndex > maxIndex) {
                                            if (compressed.get(pixelWidth - 2) == null) {
                                                compressed.set(pixelWidth - 2, new PointValue(values.get(maxIndex).getX(), maxY));
                                            }

                                            if (compressed.get(pixelWidth - 1) == null) {
                                                compressed.set(pixelWidth - 1, new PointValue(values.get(minIndex).getX(), minY));
                                            }

                                        } else {
                                            if (compressed.get(pixelWidth - 2) == null) {
                                                compressed.set(pixelWidth - 2, new PointValue(values.get(minIndex).getX(), minY));
                                            }

                                            if (compressed.get(pixelWidth - 1) == null) {
                                                compressed.set(pixelWidth - 1, new PointValue(values.get(maxIndex).getX(), maxY));
                                            }
                                        }

                                    } else {
                                        // 根据最大值和最小值与参考点的判断决定哪个先存，如果相同就满足先存 先存一个就不再保存
                                        if (compressed.get(pixelWidth - 1) == null) {
                                            if (minIndex > maxIndex) {
                                                compressed.set(pixelWidth - 1, new PointValue(values.get(m).getX(), minY));
                                            } else {
                                                compressed.set(pixelWidth - 1, new PointValue(values.get(m).getX(), maxY));
                                            }
                                        }
                                    }
                                }

                            } else {
                                // 中间的点，最大值和最小值各存一个
                                int targetIndex = (int) (2 * t);
                                if (NumberFormatter.compareWithTolerance(d, limit, 0.0000000001)<0) {// [0,limit]
                                    targetIndex--;
                                }
                                // Slot 0 holds the first sample, so the lowest pair lands in slots
                                // 1 and 2. Example: density 10 and m = 40 give t = 2.0 and d = 0
                                // below limit 0.025, so targetIndex 4 drops to 3 and the pair goes
                                // to slots 2 and 3. m = 20 gives 1, which is raised to 2, filling
                                // slots 1 and 2.
                                targetIndex = Math.max(targetIndex,2);
                                int compressedIndex = targetIndex - 1;
                                if (minIndex > maxIndex) {
                                    if (compressed.get(compressedIndex) == null) {
                                        compressed.set(compressedIndex, new PointValue(values.get(maxIndex).getX(), maxY));
                                    }
                                    if (compressed.get(targetIndex) == null) {
                                        compressed.set(targetIndex, new PointValue(values.get(minIndex).getX(), minY));
                                    }
                                } else {
                                    if (compressed.get(compressedIndex) == null) {
                                        compressed.set(compressedIndex, new PointValue(values.get(minIndex).getX(), minY));
                                    }
                                    if (compressed.get(targetIndex) == null) {
                                        compressed.set(targetIndex, new PointValue(values.get(maxIndex).getX(), maxY));
                                    }

                                }
                                // 更新参考值
                                if (m < values.size() - 1) {
                                    maxY = values.get(m + 1).getY();
                                    minY=maxY;
                                    maxIndex = m + 1;
                                    minIndex = m + 1;
                                }

                            }

                        }
                        // Every task checks completion while holding the shared list's lock. Only
                        // a check that finds its batch still pending publishes, and it then clears
                        // the pending list, so the result is published once.
                        synchronized (compressed) {
                            // 任务完成，返回数据
                            if (pendingPoints == compressed && validateSamples(compressed, threadCount, remainder != 0)) {
                                Logger.logLong("compress finished " +Thread.currentThread().getName(), "tag_debug");
                                Logger.logLong("<<<<<<<-------------------" + Thread.currentThread().getName(), "tag_debug");
                                // Once cleared, isCompressing reports false and every later check
                                // on this batch fails.
                                pendingPoints = null;
                                setCompressedPoints(compressed);
                                if (targetView != null) {
                                    targetView.postInvalidate();

                                }
                            }else{
                                Logger.logLong("<<<<<<<<<<<<<<<<<<<<<<run finished " +Thread.currentThread().getName(), "tag_debug");
                            }
                        }
                    } catch (Exception e) {
                        // A failing task is only logged, so the batch publishes only if another
                        // task's check still passes.
                        Log.e("tag_debug", e.toString() + "<<<<<<<<<<<<<<<<<<<<<<<<<" + Thread.currentThread().getName());
                    }

                }
            };
            // Tasks run concurrently and share one list. compressPoints returns at once, before
            // anything is published.
            executor.execute(r);
        }
    }

    // 检查各段的压缩结果是否都已写入
    public final boolean validateSamples(List<PointValue> compressed, int count, boolean hasRemainder) {
        // Checks only the last two slots of each equal slice, not every slot. Because of integer
        // division, 1000 slots in 3 slices check 332, 665 and 998.
        int size = compressed.size();
        // count is the task count. With a remainder, the extra end-only task is left out of the
        // slices. Example: 1000 slots in 4 slices check 249/248, 499/498, 749/748 and 999/998.
        int end = !(hasRemainder) ? count : count - 1;
        for (int j = 1; j <= end; j++) {
            // checkIndex
            int checkPointIndex = size / end * j - 1;
            Logger.logLong("checkPointIndex " + checkPointIndex + " " + Thread.currentThread().getName(), "tag_debug");

            if (compressed.get(checkPointIndex) == null) return false;
            if ((checkPointIndex > 0)) {
                if (compressed.get(checkPointIndex - 1) == null) return false;
            }
        }
        // checkLastIndex
        if (hasRemainder) {
            // With a remainder, the final two slots are checked in addition to the slice ends.
            int checkPointIndex = compressed.size() - 1;
            Logger.logLong("checkLastPointIndex " + checkPointIndex + " " + Thread.currentThread().getName(), "tag_debug");

            if (compressed.get(checkPointIndex) == null) return false;
            if ((checkPointIndex > 0)) {
                if (compressed.get(checkPointIndex - 1) == null) return false;
            }
        }
        return true;
    }
}
