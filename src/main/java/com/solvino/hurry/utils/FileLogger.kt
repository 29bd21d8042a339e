/*
 * Keeps a capped text log in app-private storage. The constructor builds a FileStore over the
 * application context, then trimLog rewrites the file to its last 500 lines once it holds more
 * than 1000 newlines. log stamps each message with weekday and time, appends it plus a newline,
 * and echoes it to logcat, while readLog returns the whole file with outer whitespace and control
 * characters stripped.
 */
package com.solvino.hurry.utils

import android.content.Context
import android.util.Log
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.util.Calendar
import java.util.Locale

class FileLogger(context: Context, file: String) {

  private val store: FileStore
  private var fileName = DEFAULT_FILE_NAME

  init {
    store = FileStore(context)
    fileName = file
    trimLog()
  }

  fun readLog(): String {
    return store.read(fileName).trim { it <= ' ' }
  }

  /**
   * Writes the timestamped log line to our internal storage file
   * and to logcat.
   */
  fun log(log: String) {
    val calendar = Calendar.getInstance()
    // Hour is unpadded while minute and second get a leading zero, so Tuesday 9:05:07 gives "Tue
    // 9:05:07 - msg"; the weekday name follows the default locale.
    val date = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()) + " " +
        calendar.get(Calendar.HOUR_OF_DAY) + ":" + (if (calendar.get(Calendar.MINUTE) < 10) "0" else "") + calendar.get(Calendar.MINUTE) +
        ":" + (if (calendar.get(Calendar.SECOND) < 10) "0" else "") + calendar.get(Calendar.SECOND) + " - " +
        log

    try {
      // An empty message appends a bare newline and logs an empty string.
      val textToWrite = if (log == "") "" else "$date"
      store.append(fileName, "$textToWrite\n")
      Log.d("LOGGER", textToWrite)
    } catch (e: IOException) {
      e.printStackTrace()
    }
  }

  /**
   * No-op hook.
   */
  fun logHook(log: String) {}

  private fun trimLog() {
    val currentLog = readLog()
    // An empty log makes countOccurrences return -1, so trimming is skipped.
    if (countOccurrences(currentLog, "\n") > 1000) { // At any sign of over 1000 logs, trim down to the last 500
      val lines = currentLog.split("\n".toRegex()).dropLastWhile { it.isEmpty() }
      // readLog already removed trailing newlines, so over 1000 newlines leave over 1000 lines and
      // the start index stays positive.
      val last500Lines: List<String> = lines.subList(lines.size - 500, lines.size)
      val sb = StringBuilder()
      for (s in last500Lines) {
        sb.append(s)
        sb.append("\n")
      }
      try {
        store.write(fileName, sb.toString())
      } catch (ignored: IOException) {}

    }
  }

  class FileStore(context: Context) {

    private var context: Context

    init {
      // Holding the application context keeps the caller's component from being retained.
      this.context = context.applicationContext
    }

    fun read(name: String): String {
      try {
        val fis = context.openFileInput(name)
        val content = readStream(fis)
        fis.close()
        return content
      } catch (e: IOException) {
        // A missing or unreadable file reads as empty.
        return ""
      }

    }

    @Throws(IOException::class)
    fun write(name: String, content: String) {
      // MODE_PRIVATE truncates the file; append uses MODE_APPEND to extend it.
      val fos = context.openFileOutput(name, Context.MODE_PRIVATE)
      // use closes the file even when the write or flush fails.
      fos.use {
        it.write(content.toByteArray())
        it.flush()
      }
    }

    @Throws(IOException::class)
    fun append(name: String, content: String) {
      val fos = context.openFileOutput(name, Context.MODE_APPEND)
      // use closes the file even when the write or flush fails.
      fos.use {
        it.write(content.toByteArray())
        it.flush()
      }
    }

    companion object {
      @Throws(IOException::class)
      fun readStream(inputStream: InputStream): String {
        return InputStreamReader(inputStream, Charsets.UTF_8).buffered().use { it.readText() }
      }
    }

  }

  companion object {
    private val DEFAULT_FILE_NAME = "hurry_log.txt"

    fun getDefaultFileName() = DEFAULT_FILE_NAME

    private fun countOccurrences(s: String, ch: String): Int {
      if (s.isEmpty() || ch.isEmpty()) {
        return -1
      }
      // Search resumes one past each hit, so "a\nb\n" finds indexes 1 and 3 and returns 2.
      var index = s.indexOf(ch)
      if (!s.contains(ch)) {
        return 0
      }
      var count = 1
      while (true) {
        index = s.indexOf(ch, index + 1)
        if (index == -1) {
          return count
        }
        count++
      }
    }
  }

}
