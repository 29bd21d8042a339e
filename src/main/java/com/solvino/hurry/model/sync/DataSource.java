/*
 * Abstract storage for named files whose calls return Maybe results: getFile reads an InputStream
 * and setFile writes one, each with an optional folder name that the shorter forms pass as null.
 * The static $default helpers fill in the folder argument from a bit mask before dispatching to
 * the instance method. setDrive lets a subclass receive a Drive client, which the base ignores.
 */
package com.solvino.hurry.model.sync;

import io.reactivex.Maybe;

import kotlin.jvm.internal.Intrinsics;

import java.io.InputStream;

public abstract class DataSource {
   // Applies the default folder name when bit 4 of the mask is set.
   public static Maybe getFile$default(DataSource dataSource, String name, String mimeType, String folderName, int mask, Object handler) {
      // A non-null handler is rejected with UnsupportedOperationException before any argument is
      // used.
      if (handler != null) {
         throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getFile");
      } else {
         if ((mask & 4) != 0) {
            folderName = (String)null;
         }

         return dataSource.getFile(name, mimeType, folderName);
      }
   }

   public abstract Maybe<? extends InputStream> getFile(String name, String mimeType, String folderName);

   public Maybe<? extends InputStream> getFile(String name, String mimeType) {
      return getFile(name, mimeType, null);
   }

   // Applies the default folder name when bit 8 of the mask is set.
   public static Maybe setFile$default(DataSource dataSource, String name, String mimeType, InputStream inputStream, String folderName, int mask, Object handler) {
      if (handler != null) {
         throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: setFile");
      } else {
         if ((mask & 8) != 0) {
            folderName = (String)null;
         }

         return dataSource.setFile(name, mimeType, inputStream, folderName);
      }
   }

   public abstract Maybe<Boolean> setFile(String name, String mimeType, InputStream inputStream, String folderName);

   public Maybe<Boolean> setFile(String name, String mimeType, InputStream inputStream) {
      return setFile(name, mimeType, inputStream, null);
   }

   /**
    * The base version only checks the argument for null and keeps nothing; DriveDataSource
    * overrides it to store the client.
    */
   public void setDrive(com.google.api.services.drive.Drive drive) {
      Intrinsics.checkParameterIsNotNull(drive, "drive");
   }

   public abstract boolean isDriveReady();

   public abstract Maybe<Boolean> isAvailable();
}
