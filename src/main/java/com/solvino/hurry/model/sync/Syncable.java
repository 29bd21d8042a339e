/*
 * Base for data kept in a named sync file: subclasses report whether they have content, parse text
 * into T, serialize from a BaseEventDao, and apply downloaded data in onDownloaded.
 */
package com.solvino.hurry.model.sync;

import com.solvino.hurry.model.source.BaseEventDao;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

public abstract class Syncable<T> {
   private String fileName;

   public final String getFileName() {
      return this.fileName;
   }

   public abstract boolean hasContent();

   public abstract T parse(String content);

   public final void sync(BaseEventDao dataSource, Object downloaded) {
      Intrinsics.checkParameterIsNotNull(dataSource, "dataSource");
      Intrinsics.checkParameterIsNotNull(downloaded, "downloaded");
      try {
         // The cast to T is unchecked, so a wrong type raises ClassCastException only when the
         // subclass's onDownloaded receives it; that is rethrown as a RuntimeException naming the
         // file and the actual class.
         this.onDownloaded(dataSource, (T)downloaded);
      } catch (ClassCastException e) {
         e.printStackTrace();
         StringBuilder message = (new StringBuilder()).append("Syncable ").append(this.fileName).append(" given wrong data type ");
         throw new RuntimeException(message.append(Reflection.getOrCreateKotlinClass(downloaded.getClass())).toString());
      }
   }

   protected abstract void onDownloaded(BaseEventDao dataSource, T downloaded);

   public abstract String serialize(BaseEventDao dataSource);

   public Syncable(String fileName) {
      Intrinsics.checkParameterIsNotNull(fileName, "fileName");
      this.fileName = fileName;
   }
}
