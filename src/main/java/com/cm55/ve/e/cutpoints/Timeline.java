/*
 * Holds the movie's seek points in time order and maps a time to a node by binary search.
 * binarySearch wraps the target time in a throwaway node and classifies the result as exact,
 * before all nodes, after all nodes, or between two nodes. findNode picks the nearest node but
 * excludes the first one. nodesBetween returns the inclusive run of nodes inside a span.
 */
package com.cm55.ve.e.cutpoints;

import com.cm55.ve.util.Milliseconds;
import com.cm55.ve.util.Seconds;
import com.cm55.ve.util.TimeSpan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * タイムライン。
 * ムービーの各時点（TimelineNode）を時間順に保持し、指定時間に対応するNodeを検索する。
 */
public class Timeline {

  /** 各時点を表すNode。 */
  private TimelineNode[] nodes;

  /** 時点のデータを受け取り、Timelineを構成する。 */
  public Timeline(TimelineNode[] nodes) {
    if (nodes == null) {
      throw new NullPointerException();
    }

    // The array is kept as given and must be sorted ascending by getMilli, or the binary search
    // gives wrong results.
    this.nodes = nodes;
  }

  public TimelineNode first() {
    return nodeAt(0);
  }

  public TimelineNode nodeAt(int index) {
    if (index < 0)
      return null;
    if (index >= nodes.length)
      return null;
    return nodes[index];
  }

  public TimelineNode[] nodesBetween(TimeSpan timeSpan) {
    // The start is the exact node or the next one after the span start, and the end is the exact
    // node or the one before the span end. Example: with nodes at 0, 1000 and 2000 ms, the span
    // 500 to 1500 gives only the node at 1000, and 1200 to 1800 gives none.
    Integer start = search(timeSpan.getStart()).forwardIndex();
    if (start == null) {
      return new TimelineNode[0];
    }
    Integer end = search(timeSpan.getEnd()).backwardIndex();
    if (end == null) {
      return new TimelineNode[0];
    }
    List<TimelineNode> list = new ArrayList<>();
    for (int i = start; i <= end; i++)
      list.add(nodes[i]);
    return list.toArray(new TimelineNode[0]);
  }

  public TimelineNode findNode(Milliseconds milli) {
    TimelineNode nearest = findNearestNode(milli);
    if (nearest == null)
      return null;
    // Node 0 carries the permanent start cut in CutPointsModel, so a time nearest to it yields
    // null.
    if (nearest == nodes[0])
      return null;
    return nearest;
  }

  private TimelineNode findNearestNode(Milliseconds milli) {
    SearchResult result = binarySearch(milli);
    switch (result.kind) {
      case JUST:
        return nodes[result.justIndex];
      case PREV:
        return nodes[result.prevIndex];
      case NEXT:
        return nodes[result.nextIndex];
      default:
        TimelineNode prev = nodes[result.prevIndex];
        TimelineNode next = nodes[result.nextIndex];
        // Ties go to the later node. Example: with nodes at 1000 and 2000 ms, 1500 gives 2000 and
        // 1400 gives 1000.
        if (Math.abs(prev.getMilli().value - milli.value) < Math.abs(next.getMilli().value - milli.value)) {
          return prev;
        } else {
          return next;
        }
    }
  }

  /** 検索結果の種類。 */
  enum NodeMatch {
    JUST, PREV, NEXT, BOTH;
  }

  /** 二分探索の結果。一致したインデックス、または前後のインデックスを保持する。 */
  static class SearchResult {
    /**
     * kind is derived in the constructor from which of the three indices are non-null.
     */
    NodeMatch kind;
    Integer prevIndex;
    Integer justIndex;
    Integer nextIndex;

    public SearchResult(Integer prev, Integer just, Integer next) {
      this.prevIndex = prev;
      this.justIndex = just;
      this.nextIndex = next;
      if (just != null)
        kind = NodeMatch.JUST;
      else if (prev != null && next != null)
        kind = NodeMatch.BOTH;
      else if (prev != null)
        kind = NodeMatch.PREV;
      else
        kind = NodeMatch.NEXT;
    }

    public Integer forwardIndex() {
      if (justIndex != null) {
        return justIndex;
      }
      if (nextIndex != null) {
        return nextIndex;
      }
      return null;
    }

    public Integer backwardIndex() {
      if (justIndex != null) {
        return justIndex;
      }
      if (prevIndex != null) {
        return prevIndex;
      }
      return null;
    }

  }

  private SearchResult search(long millis) {
    return binarySearch(new Milliseconds(millis));
  }

  private SearchResult binarySearch(final Milliseconds milli) {
    // The comparator only calls getMilli, which is the one method this throwaway node supports.
    final TimelineNode dummy = new TimelineNode() {
      public Seconds getTime() {
        throw new RuntimeException("not supported");
      }

      public Milliseconds getMilli() {
        return milli;
      }

      @Override
      public void attachCutPoint(CutPoint point) {
        throw new RuntimeException("not supported");
      }

      @Override
      public CutPoint getCutPoint() {
        throw new RuntimeException("not supported");
      }
      
      @Override
      public int getIndex() {
        throw new RuntimeException("not supported");
      }
    };
    int index = Arrays.binarySearch(nodes, dummy, new Comparator<TimelineNode>() {
      @Override
      public int compare(TimelineNode n1, TimelineNode n2) {
        return n1.getMilli().compareTo(n2.getMilli());
      }
    });
    if (index >= 0) {
      return new SearchResult(null, index, null);
    }
    // A miss returns -(insertion point) - 1, which these two steps turn back into the insertion
    // point; for example, -3 becomes 2. Point 0 means before all nodes, a point at or past the
    // length means after all nodes, and any other point lies between index - 1 and index.
    index++;
    index = -index;
    if (index == 0) {
      return new SearchResult(null, null, 0);
    } else if (nodes.length <= index) {
      return new SearchResult(nodes.length - 1, null, null);
    } else {
      return new SearchResult(index - 1, null, index);
    }
  }

}
