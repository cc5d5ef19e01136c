/*
 * Pairs a name with its file; both are fixed when constructed.
 */
package com.dravelio.download2;

import java.io.File;

public class NamedFile {
  public final String name;
  public final File file;     // 最终落盘文件对象

  public NamedFile(String name, File file) {
    this.name = name;
    this.file = file;
  }
}
