// Stand-in for the host IDE's ContainerUtil: small list helpers.
package com.intellij.util.containers;

import com.intellij.openapi.util.Condition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ContainerUtil {
  private ContainerUtil() {
  }

  public static <T> @Nullable T getFirstItem(@Nullable Collection<? extends T> items) {
    return items == null || items.isEmpty() ? null : items.iterator().next();
  }

  /**
   * The index of the first item the condition accepts, or -1.
   */
  public static <T> int indexOf(@NotNull List<? extends T> list, @NotNull Condition<? super T> condition) {
    for (int i = 0; i < list.size(); i++) {
      if (condition.value(list.get(i))) return i;
    }
    return -1;
  }

  /**
   * A sorted copy; the sort is stable, so equal items keep their order.
   */
  public static <T> @NotNull List<T> sorted(@NotNull Collection<? extends T> items, @NotNull Comparator<? super T> comparator) {
    List<T> copy = new ArrayList<>(items);
    copy.sort(comparator);
    return copy;
  }

  /**
   * Whether both lists hold the same objects, compared by identity, in the same order.
   */
  public static <T> boolean equalsIdentity(@NotNull List<? extends T> list1, @NotNull List<? extends T> list2) {
    if (list1.size() != list2.size()) return false;
    for (int i = 0; i < list1.size(); i++) {
      if (list1.get(i) != list2.get(i)) return false;
    }
    return true;
  }
}
