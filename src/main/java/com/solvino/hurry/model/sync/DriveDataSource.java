/*
 * Stores and reads files in the Drive app data space through the Google Drive client library. A
 * client must be supplied through setDrive first; while it is null each lookup yields null, so
 * getFile fails with FileNotFoundException and setFile skips the request yet still emits true.
 * setFile and getFile wrap their work in Maybe.fromCallable, so nothing touches the network until
 * subscription and the thread is chosen by the caller. Both resolve an optional folder by name,
 * then find the file by name with single-result list queries, and setFile updates a found file or
 * creates a new one.
 */
package com.solvino.hurry.model.sync;

import io.reactivex.Maybe;

import com.google.api.client.http.InputStreamContent;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class DriveDataSource extends DataSource {
   /**
    * OAuth scope that limits access to the app's hidden data folder; it is exposed through
    * driveScope and through Companion.getScope.
    */
   private static final String SCOPE = "https://www.googleapis.com/auth/drive.appdata";
   public static final String driveScope = SCOPE;

   /**
    * Root URL of the Drive API. The system property hurry.drive.url points it at another server (a
    * local replacement, for example); without it the real host is used.
    */
   public static String getRootUrl() {
      return System.getProperty("hurry.drive.url", com.google.api.services.drive.Drive.DEFAULT_ROOT_URL);
   }

   public static final DriveDataSource.Companion Companion = new DriveDataSource.Companion((DefaultConstructorMarker)null);
   /**
    * Client set through setDrive; it stays null until then, and isDriveReady reports exactly that.
    */
   private com.google.api.services.drive.Drive drive;

   public final com.google.api.services.drive.Drive getDrive() {
      return this.drive;
   }

   @Override
   public void setDrive(com.google.api.services.drive.Drive drive) {
      Intrinsics.checkParameterIsNotNull(drive, "drive");
      this.drive = drive;
   }

   @Override
   public boolean isDriveReady() {
      return this.drive != null;
   }

   @Override
   public Maybe<Boolean> isAvailable() {
      // Emits true whether or not a client has been set.
      return Maybe.fromCallable(TrueCallable.INSTANCE);
   }

   // Creates the folder inside the app data folder and returns the new folder's id.
   private final String createFolder(String name) throws IOException {
      com.google.api.services.drive.model.File folderMetadata = new com.google.api.services.drive.model.File();
      folderMetadata.setName(name);
      // Parenting on the appDataFolder alias keeps the new folder inside the hidden app space.
      folderMetadata.setParents(Collections.singletonList("appDataFolder"));
      folderMetadata.setMimeType("application/vnd.google-apps.folder");
      com.google.api.services.drive.Drive service = this.drive;
      if (service != null) {
         com.google.api.services.drive.Drive.Files files = service.files();
         if (files != null) {
            com.google.api.services.drive.Drive.Files.Create create = files.create(folderMetadata);
            if (create != null) {
               // Restricting the response to the id field is enough, since only the id is
               // returned.
               com.google.api.services.drive.Drive.Files.Create createWithFields = create.setFields("id");
               if (createWithFields != null) {
                  com.google.api.services.drive.model.File folder = createWithFields.execute();
                  if (folder != null) {
                     return folder.getId();
                  }
               }
            }
         }
      }

      // Reached when no client is set or a builder step returns null; an IOException from execute
      // propagates to the caller instead.
      return null;
   }

   // Escapes a value for use inside a single-quoted Drive query string.
   private static String escapeQuery(String value) {
      // Backslashes are doubled before quotes are escaped; in the other order the backslash added
      // for each quote would be doubled too. For example it's becomes it\'s.
      return value.replace("\\", "\\\\").replace("'", "\\'");
   }

   /**
    * Looks up a folder by exact name in app data and returns the first match's id, or null when
    * nothing matches or no client is set; with duplicate names, which one comes first is up to the
    * server.
    */
   private final String findFolderIdByName(String name) throws IOException {
      List<com.google.api.services.drive.model.File> list = null;
      com.google.api.services.drive.Drive service = this.drive;
      if (service != null) {
         com.google.api.services.drive.Drive.Files files = service.files();
         if (files != null) {
            com.google.api.services.drive.Drive.Files.List listRequest = files.list();
            if (listRequest != null) {
               com.google.api.services.drive.Drive.Files.List inAppData = listRequest.setSpaces("appDataFolder");
               if (inAppData != null) {
                  com.google.api.services.drive.Drive.Files.List queried = inAppData.setQ("name = '" + escapeQuery(name) + "' and mimeType = 'application/vnd.google-apps.folder'");
                  if (queried != null) {
                     // A page size of 1 is enough because only the first id is read.
                     com.google.api.services.drive.Drive.Files.List firstOnly = queried.setPageSize(Integer.valueOf(1));
                     if (firstOnly != null) {
                        com.google.api.services.drive.model.FileList result = firstOnly.execute();
                        if (result != null) {
                           list = result.getFiles();
                        }
                     }
                  }
               }
            }
         }
      }

      if (list != null && !list.isEmpty()) {
         Object first = list.get(0);
         Intrinsics.checkExpressionValueIsNotNull(first, "list[0]");
         return ((com.google.api.services.drive.model.File)first).getId();
      } else {
         return null;
      }
   }

   /**
    * Looks up a non-folder by exact name, limited to children of folderId when one is given; name
    * a.json and folder F give name = 'a.json' and mimeType != '...folder' and 'F' in parents.
    */
   private final String findFileId(String name, String folderId) throws IOException {
      StringBuilder queryBuilder = (new StringBuilder()).append("name = '").append(escapeQuery(name)).append("' and mimeType != 'application/vnd.google-apps.folder' ");
      String parentFilter;
      // The trailing space of the first part separates it from this filter; with a null folderId
      // the query ends on that space and matches the name anywhere in app data.
      if (folderId == null) {
         parentFilter = "";
      } else {
         parentFilter = "and '" + folderId + "' in parents";
      }

      String query = queryBuilder.append(parentFilter).toString();
      List<com.google.api.services.drive.model.File> list = null;
      com.google.api.services.drive.Drive service = this.drive;
      if (service != null) {
         com.google.api.services.drive.Drive.Files files = service.files();
         if (files != null) {
            com.google.api.services.drive.Drive.Files.List listRequest = files.list();
            if (listRequest != null) {
               com.google.api.services.drive.Drive.Files.List inAppData = listRequest.setSpaces("appDataFolder");
               if (inAppData != null) {
                  com.google.api.services.drive.Drive.Files.List queried = inAppData.setQ(query);
                  if (queried != null) {
                     com.google.api.services.drive.Drive.Files.List firstOnly = queried.setPageSize(Integer.valueOf(1));
                     if (firstOnly != null) {
                        // Requests only the id, parents, permissions and name of each file,
                        // although only the id is read here.
                        com.google.api.services.drive.Drive.Files.List withFields = firstOnly.setFields("files/id, files/parents, files/permissions, files/name");
                        if (withFields != null) {
                           com.google.api.services.drive.model.FileList result = withFields.execute();
                           if (result != null) {
                              list = result.getFiles();
                           }
                        }
                     }
                  }
               }
            }
         }
      }

      if (list != null && !list.isEmpty()) {
         Object first = list.get(0);
         Intrinsics.checkExpressionValueIsNotNull(first, "list[0]");
         return ((com.google.api.services.drive.model.File)first).getId();
      } else {
         return null;
      }
   }

   @Override
   public Maybe<Boolean> setFile(final String name, final String mimeType, final InputStream inputStream, final String folderName) {
      Intrinsics.checkParameterIsNotNull(name, "name");
      Intrinsics.checkParameterIsNotNull(mimeType, "mimeType");
      Intrinsics.checkParameterIsNotNull(inputStream, "inputStream");
      // Nothing runs until subscription; upload then does the lookups and the request on the
      // subscribing thread, and any IOException reaches the subscriber as an error.
      return Maybe.fromCallable((Callable)(new Callable() {
         @Override
         public Object call() throws IOException {
            return this.upload();
         }

         public final boolean upload() throws IOException {
            com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
            fileMetadata.setName(name);
            String id;
            // Without a folder the file goes straight under appDataFolder, and the lookup has no
            // parent filter, so a file of that name in any folder of app data counts as existing.
            if (folderName == null) {
               fileMetadata.setParents(Collections.singletonList("appDataFolder"));
               id = DriveDataSource.access$fileId(DriveDataSource.this, name, (String)null);
            } else {
               String folderId = DriveDataSource.access$folderIdByName(DriveDataSource.this, folderName);
               // A missing folder is created first so that a new file can be parented on it.
               if (folderId == null) {
                  folderId = DriveDataSource.access$createFolder(DriveDataSource.this, folderName);
               }

               fileMetadata.setParents(Arrays.asList(new String[]{folderId}));
               id = DriveDataSource.access$fileId(DriveDataSource.this, name, folderId);
            }

            InputStreamContent mediaContent = new InputStreamContent(mimeType, inputStream);
            // A found id means the content is replaced; parents are cleared so the update changes
            // only the name and content and does not try to move the file.
            if (id != null) {
               fileMetadata.setParents(null);
               com.google.api.services.drive.Drive service = DriveDataSource.this.getDrive();
               if (service != null) {
                  com.google.api.services.drive.Drive.Files files = service.files();
                  if (files != null) {
                     com.google.api.services.drive.Drive.Files.Update update = files.update(id, fileMetadata, (com.google.api.client.http.AbstractInputStreamContent)mediaContent);
                     if (update != null) {
                        update.execute();
                     }
                  }
               }
            } else {
               com.google.api.services.drive.Drive service = DriveDataSource.this.getDrive();
               if (service != null) {
                  com.google.api.services.drive.Drive.Files files = service.files();
                  if (files != null) {
                     com.google.api.services.drive.Drive.Files.Create create = files.create(fileMetadata, (com.google.api.client.http.AbstractInputStreamContent)mediaContent);
                     if (create != null) {
                        create.execute();
                     }
                  }
               }
            }

            // Emits true once the chain finishes without an exception, including when a null step
            // skipped the request.
            return true;
         }
      }));
   }

   @Override
   public Maybe<InputStream> getFile(final String name, final String mimeType, final String folderName) {
      Intrinsics.checkParameterIsNotNull(name, "name");
      Intrinsics.checkParameterIsNotNull(mimeType, "mimeType");
      // Lazy like setFile; the stream handed to the subscriber is open and is the subscriber's to
      // close.
      return Maybe.fromCallable((Callable)(new Callable() {
         @Override
         public Object call() throws IOException {
            return this.download();
         }

         public final InputStream download() throws IOException {
            // If the named folder is not found, folderId is null and the search runs across all of
            // app data instead of failing.
            String folderId = folderName != null ? DriveDataSource.access$folderIdByName(DriveDataSource.this, folderName) : null;
            String id = DriveDataSource.access$fileId(DriveDataSource.this, name, folderId);
            // A name with no match reaches the subscriber as a FileNotFoundException error.
            if (id == null) {
               throw new FileNotFoundException();
            } else {
               com.google.api.services.drive.Drive service = DriveDataSource.this.getDrive();
               InputStream stream = null;
               if (service != null) {
                  com.google.api.services.drive.Drive.Files files = service.files();
                  if (files != null) {
                     com.google.api.services.drive.Drive.Files.Get get = files.get(id);
                     if (get != null) {
                        stream = get.executeMediaAsInputStream();
                     }
                  }
               }

               // A null here, left when a builder step gave null, makes fromCallable complete the
               // Maybe without a value.
               return stream;
            }
         }
      }));
   }

   /**
    * Static bridges that let the anonymous Callable classes reach the private lookups; they add no
    * behavior of their own.
    */
   public static final String access$createFolder(DriveDataSource dataSource, String name) throws IOException {
      return dataSource.createFolder(name);
   }

   public static final String access$folderIdByName(DriveDataSource dataSource, String name) throws IOException {
      return dataSource.findFolderIdByName(name);
   }

   public static final String access$fileId(DriveDataSource dataSource, String name, String folderId) throws IOException {
      return dataSource.findFileId(name, folderId);
   }

   public static final String access$getScope() {
      return SCOPE;
   }

   /**
    * Exposes the scope string through getScope; the constructor taking a DefaultConstructorMarker
    * only delegates to the private one.
    */
   public static final class Companion {
      public final String getScope() {
         return DriveDataSource.access$getScope();
      }

      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
