/*
 * Builds a path string in a mutable buffer. append inserts a forward slash between pieces only
 * when needed, appendSimple adds text unchanged, and both return this so calls can be chained.
 */
package com.jalvono.share.io;

import com.jalvono.share.util.SysProperties;

public class Path {
   private StringBuffer mPath;

   public Path() {
      mPath = new StringBuffer();
   }

   public Path(String path) {
      mPath = new StringBuffer();
      append(path);
   }

   public Path append(String path) {
      String buffer = mPath.toString();
      boolean firstOK = (buffer.endsWith(SysProperties.getFileSeparator()) || buffer
         .endsWith("/"));
      boolean secondOK = (path.startsWith(SysProperties.getFileSeparator()) || path
         .startsWith("/"));
      // "a" then "b" gives "a/b"; "a/" then "b", or "a" then "/b", adds no slash; an empty buffer
      // takes the first piece unchanged.
      if (!firstOK && !secondOK && 0 != mPath.length()) {
         mPath.append("/");
      }
      mPath.append(path);
      return this;
   }

   public Path appendSimple(String path) {
      mPath.append(path);
      return this;
   }

   public String toString() {
      return mPath.toString();
   }
}
