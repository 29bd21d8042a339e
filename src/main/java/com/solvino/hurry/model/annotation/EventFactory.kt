/*
 * Helpers on BaseEventDao for picking an unused event ID and soft-deleting an event.
 */
package com.solvino.hurry.model.annotation

import com.solvino.hurry.model.entity.Event
import com.solvino.hurry.model.source.BaseEventDao
import java.util.UUID

object EventFactory {

  /** Generates a random ID that is unique to the database */
  fun generateId(dataSource: BaseEventDao): String {
    var event: Event? = null
    var uuid: String? = null

    while (uuid == null || event != null) {
      // Seven hex characters from a random UUID, retried until getEventById finds no event.
      uuid = UUID.randomUUID().toString().substring(0, 7)
      event = dataSource.getEventById(uuid).blockingGet()
    }

    return uuid
  }

  fun markDeleted(data: BaseEventDao, event: Event) {
    // The event is kept with deleted set and its content blanked, and deleteGifsForEvent runs
    // after the update.
    event.deleted = true
    event.name = ""
    event.notes = ""
    event.time = 0L
    event.added = System.currentTimeMillis()
    data.updateEvent(event)
    data.deleteGifsForEvent(event.id)
  }

}
