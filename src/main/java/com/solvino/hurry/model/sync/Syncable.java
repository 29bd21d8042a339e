package com.solvino.hurry.model.sync;

import com.solvino.hurry.model.source.BaseEventDao;

import d.e.b.Intrinsics;
import d.e.b.o;

public abstract class Syncable<T> {
   private String fileName;

   public final String getFileName() {
      return this.fileName;
   }

   public abstract boolean isEnabled();

   public abstract T parse(String content);

   /**
    * The cast to T is unchecked, so a mismatch surfaces as a ClassCastException from onDownloaded.
    * Any such exception, even one raised inside it, is rethrown naming fileName and the received
    * class.
    */
   public final void sync(BaseEventDao dataSource, Object downloaded) {
      Intrinsics.b(dataSource, "dataSource");
      Intrinsics.b(downloaded, "downloaded");
      try {
         this.onDownloaded(dataSource, (T)downloaded);
      } catch (ClassCastException e) {
         e.printStackTrace();
         StringBuilder message = (new StringBuilder()).append("Syncable ").append(this.fileName).append(" given wrong data type ");
         throw new RuntimeException(message.append(o.a(downloaded.getClass())).toString());
      }
   }

   protected abstract void onDownloaded(BaseEventDao dataSource, T downloaded);

   public abstract String lookupId(BaseEventDao dataSource);

   public Syncable(String fileName) {
      Intrinsics.b(fileName, "fileName");
      this.fileName = fileName;
   }
}
