// Stand-in for the host IDE's FileType: the kind of an opened file.
package com.intellij.openapi.fileTypes;

import org.jetbrains.annotations.NotNull;

public interface FileType {
  @NotNull String getName();
}
