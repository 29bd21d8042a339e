package com.solvino.hurry.model.sync;

import c.a.h_2;

import com.google.a.a.c.x;

import d.e.b.DefaultConstructorMarker;
import d.e.b.Intrinsics;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Keeps sync files in the Drive app data space. Lookups made before setDrive treat the missing
 * drive like a missing result and yield null ids.
 */
public final class DriveDataSource extends DataSource {
   /**
    * Scope that limits access to the app's own app data folder; callers read it through
    * Companion.getScope.
    */
   private static final String SCOPE = "https://www.googleapis.com/auth/drive.appdata";
   public static final DriveDataSource.Companion Companion = new DriveDataSource.Companion((DefaultConstructorMarker)null);
   private com.google.a.b.a.a_2 drive;

   public final com.google.a.b.a.a_2 getDrive() {
      return this.drive;
   }

   @Override
   public void setDrive(com.google.a.b.a.a_2 drive) {
      Intrinsics.b(drive, "drive");
      this.drive = drive;
   }

   @Override
   public boolean isDriveReady() {
      return this.drive != null;
   }

   @Override
   public h_2<Boolean> isAvailable() {
      return h_2.a((Callable)TrueCallable.INSTANCE);
   }

   // Creates the folder inside the app data folder and returns the new folder's id.
   private final String findFolderId(String name) throws IOException {
      com.google.a.b.a.a.a_2 folderMetadata = new com.google.a.b.a.a.a_2();
      folderMetadata.b(name);
      folderMetadata.a(Collections.singletonList("appDataFolder"));
      folderMetadata.a("application/vnd.google-apps.folder");
      com.google.a.b.a.a_2 service = this.drive;
      if (service != null) {
         com.google.a.b.a.a_2.b_2 files = service.j();
         if (files != null) {
            com.google.a.b.a.a_2.b_2.a_3 create = files.a(folderMetadata);
            if (create != null) {
               com.google.a.b.a.a_2.b_2.a_3 createWithFields = create.a("id");
               if (createWithFields != null) {
                  com.google.a.b.a.a.a_2 folder = createWithFields.i();
                  if (folder != null) {
                     return folder.a();
                  }
               }
            }
         }
      }

      // Null when the drive is unset or any step yields nothing.
      return null;
   }

   // Escapes a value for use inside a single-quoted Drive query string.
   private static String escapeQuery(String value) {
      // Backslashes are doubled before quotes are escaped, so the backslash added for a quote is
      // not doubled again. Example: it's becomes it\'s, a\b becomes a\\b.
      return value.replace("\\", "\\\\").replace("'", "\\'");
   }

   /**
    * Id of the first folder in app data with exactly this name, or null when there is none or the
    * drive is unset. Duplicate names go undetected; whichever is listed first wins.
    */
   private final String findFolderIdByName(String name) throws IOException {
      List<com.google.a.b.a.a.a_2> list = null;
      com.google.a.b.a.a_2 service = this.drive;
      if (service != null) {
         com.google.a.b.a.a_2.b_2 files = service.j();
         if (files != null) {
            com.google.a.b.a.a_2.b_2.c_2 listRequest = files.a();
            if (listRequest != null) {
               com.google.a.b.a.a_2.b_2.c_2 inAppData = listRequest.d("appDataFolder");
               if (inAppData != null) {
                  com.google.a.b.a.a_2.b_2.c_2 queried = inAppData.c("name = '" + escapeQuery(name) + "' and mimeType = 'application/vnd.google-apps.folder'");
                  if (queried != null) {
                     com.google.a.b.a.a_2.b_2.c_2 firstOnly = queried.a(Integer.valueOf(1));
                     if (firstOnly != null) {
                        com.google.a.b.a.a.b_2 result = firstOnly.i();
                        if (result != null) {
                           list = result.a();
                        }
                     }
                  }
               }
            }
         }
      }

      if (list != null && !list.isEmpty()) {
         Object first = list.get(0);
         Intrinsics.a(first, "list[0]");
         return ((com.google.a.b.a.a.a_2)first).a();
      } else {
         return null;
      }
   }

   /**
    * Finds a non-folder file by name. With a folder id the match must sit in that folder; with
    * null it may sit anywhere in app data.
    */
   private final String findFileId(String name, String folderId) throws IOException {
      // The trailing space keeps the optional parent clause apart from the mime type test.
      StringBuilder queryBuilder = (new StringBuilder()).append("name = '").append(escapeQuery(name)).append("' and mimeType != 'application/vnd.google-apps.folder' ");
      String parentFilter;
      if (folderId == null) {
         parentFilter = "";
      } else {
         parentFilter = "and '" + folderId + "' in parents";
      }

      String query = queryBuilder.append(parentFilter).toString();
      List<com.google.a.b.a.a.a_2> list = null;
      com.google.a.b.a.a_2 service = this.drive;
      if (service != null) {
         com.google.a.b.a.a_2.b_2 files = service.j();
         if (files != null) {
            com.google.a.b.a.a_2.b_2.c_2 listRequest = files.a();
            if (listRequest != null) {
               com.google.a.b.a.a_2.b_2.c_2 inAppData = listRequest.d("appDataFolder");
               if (inAppData != null) {
                  com.google.a.b.a.a_2.b_2.c_2 queried = inAppData.c(query);
                  if (queried != null) {
                     com.google.a.b.a.a_2.b_2.c_2 firstOnly = queried.a(Integer.valueOf(1));
                     if (firstOnly != null) {
                        // Requests id, parents, permissions and name, though only the id is read
                        // below.
                        com.google.a.b.a.a_2.b_2.c_2 withFields = firstOnly.a("files/id, files/parents, files/permissions, files/name");
                        if (withFields != null) {
                           com.google.a.b.a.a.b_2 result = withFields.i();
                           if (result != null) {
                              list = result.a();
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
         Intrinsics.a(first, "list[0]");
         return ((com.google.a.b.a.a.a_2)first).a();
      } else {
         return null;
      }
   }

   @Override
   public h_2<Boolean> setFile(final String name, final String mimeType, final InputStream inputStream, final String folderName) {
      Intrinsics.b(name, "name");
      Intrinsics.b(mimeType, "mimeType");
      Intrinsics.b(inputStream, "inputStream");
      return h_2.a((Callable)(new Callable() {
         @Override
         public Object call() throws IOException {
            return this.upload();
         }

         // Without a folder name the file goes straight under appDataFolder; otherwise the folder
         // is found by name and created on first use. A found id leads to an update and a missing
         // one to a create, so repeated uploads replace one file instead of adding copies.
         public final boolean upload() throws IOException {
            com.google.a.b.a.a.a_2 fileMetadata = new com.google.a.b.a.a.a_2();
            fileMetadata.b(name);
            String id;
            if (folderName == null) {
               fileMetadata.a(Collections.singletonList("appDataFolder"));
               id = DriveDataSource.access$fileId(DriveDataSource.this, name, (String)null);
            } else {
               String folderId = DriveDataSource.access$folderIdByName(DriveDataSource.this, folderName);
               if (folderId == null) {
                  folderId = DriveDataSource.access$folderId(DriveDataSource.this, folderName);
               }

               fileMetadata.a(Arrays.asList(new String[]{folderId}));
               id = DriveDataSource.access$fileId(DriveDataSource.this, name, folderId);
            }

            x mediaContent = new x(mimeType, inputStream);
            if (id != null) {
               // Drops the parent list set above, so parents are sent only when creating.
               fileMetadata.a((List)null);
               com.google.a.b.a.a_2 service = DriveDataSource.this.getDrive();
               if (service != null) {
                  com.google.a.b.a.a_2.b_2 files = service.j();
                  if (files != null) {
                     com.google.a.b.a.a_2.b_2.d_2 update = files.a(id, fileMetadata, (com.google.a.a.c.b_2)mediaContent);
                     if (update != null) {
                        update.i();
                     }
                  }
               }
            } else {
               com.google.a.b.a.a_2 service = DriveDataSource.this.getDrive();
               if (service != null) {
                  com.google.a.b.a.a_2.b_2 files = service.j();
                  if (files != null) {
                     com.google.a.b.a.a_2.b_2.a_3 create = files.a(fileMetadata, (com.google.a.a.c.b_2)mediaContent);
                     if (create != null) {
                        create.i();
                     }
                  }
               }
            }

            return true;
         }
      }));
   }

   @Override
   public h_2<InputStream> getFile(final String name, final String mimeType, final String folderName) {
      Intrinsics.b(name, "name");
      Intrinsics.b(mimeType, "mimeType");
      return h_2.a((Callable)(new Callable() {
         @Override
         public Object call() throws IOException {
            return this.download();
         }

         // The folder is looked up but never created here; if it does not exist, the search covers
         // all of app data. No match throws FileNotFoundException.
         public final InputStream download() throws IOException {
            String folderId = folderName != null ? DriveDataSource.access$folderIdByName(DriveDataSource.this, folderName) : null;
            String id = DriveDataSource.access$fileId(DriveDataSource.this, name, folderId);
            if (id == null) {
               throw new FileNotFoundException();
            } else {
               com.google.a.b.a.a_2 service = DriveDataSource.this.getDrive();
               InputStream stream = null;
               if (service != null) {
                  com.google.a.b.a.a_2.b_2 files = service.j();
                  if (files != null) {
                     com.google.a.b.a.a_2.b_2.b_3 get = files.a(id);
                     if (get != null) {
                        stream = get.j();
                     }
                  }
               }

               return stream;
            }
         }
      }));
   }

   /**
    * Static bridges that let the anonymous Callables reach the private lookups.
    */
   public static final String access$folderId(DriveDataSource dataSource, String name) throws IOException {
      return dataSource.findFolderId(name);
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
    * Gives callers the scope string without needing an instance.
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
