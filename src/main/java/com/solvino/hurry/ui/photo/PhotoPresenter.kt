/*
 * Lets the user pick GIFs for one event: setView loads the event and its saved GIFs, debounced
 * Giphy searches send results to the view, and selection toggles edit an in-memory list that
 * onDoneClick writes back in place of the stored GIFs. event and selectedPhotos are lateinit and
 * filled asynchronously by setView, so the other handlers depend on those loads having finished
 * first.
 */
package com.solvino.hurry.ui.photo

import com.solvino.hurry.model.annotation.EventImageLoader
import com.solvino.hurry.model.entity.Event
import com.solvino.hurry.model.entity.EventGIF
import com.solvino.hurry.model.entity.EventType
import com.solvino.hurry.model.source.BaseEventDao
import com.solvino.hurry.utils.Debouncer
import com.solvino.hurry.utils.api.GiphyApi
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class PhotoPresenter(val dataSource: BaseEventDao,
                     val imagery: EventImageLoader) : PhotoContract.Presenter() {

  lateinit var event: Event
  lateinit var selectedPhotos: ArrayList<EventGIF>
  private val searchJob = Debouncer()

  override fun setView(view: PhotoContract.View) {
    super.setView(view)

    dataSource.getEventById(view.eventId)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({
          event = it
          // The initial search runs only once event is set, because an empty query reads the
          // event's name and type.
          onSearch("")
        })

    dataSource.getGifsForEvent(view.eventId)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({
          // Copies the emitted GIFs into a new ArrayList that the handlers below edit in place.
          selectedPhotos = ArrayList(it)
          view.showGifs(selectedPhotos)
        })
  }

  override fun onSelectedRemoved(index: Int) {
    // Indices outside the list are ignored.
    if (selectedPhotos.size > index && index >= 0) {
      val removed = selectedPhotos.removeAt(index)
      view?.showGifRemoved(index, removed, false)
    }
  }

  override fun onGifSelected(gif: GiphyApi.Gif, add: Boolean) {
    if (!add) {
      var removeIndex = -1
      // Matches by still URL and removes only the first match; with no match nothing changes.
      for ((i,selected) in selectedPhotos.withIndex()) {
        if (selected.stillUrl == gif.still) {
          removeIndex = i
          break
        }
      }
      if (removeIndex != -1) {
        val selected = selectedPhotos[removeIndex]
        selectedPhotos.removeAt(removeIndex)
        view?.showGifRemoved(removeIndex, selected, true)
      }
    } else {
      // New picks go to the front, so the view is told position 0.
      selectedPhotos.add(0, EventGIF.fromGiphy(gif))
      view?.showGifAdded(0)
    }
  }

  override fun onDoneClick() {
    // Runs on a plain background thread; old rows are deleted before the insert, so the stored set
    // ends up equal to selectedPhotos, each row tagged with this event's id.
    Thread(Runnable {
      dataSource.deleteGifsForEvent(event.id)

      for (g in selectedPhotos) {
        g.eventId = event.id
      }

      dataSource.insertGifs(selectedPhotos)
      imagery.cacheGifs(event, selectedPhotos)
      view?.close()
    }).start()
  }

  override fun onSearch(query: String) {
    searchJob.debounce {
      // An empty search falls back to a query built from the event
      val actualQuery = if (query.trim().isEmpty()) buildQuery(event.name, event.type) else query
      // Runs only when the debouncer fires; on error the stack trace is printed and the view keeps
      // its previous results.
      GiphyApi.search(actualQuery)
          .observeOn(AndroidSchedulers.mainThread())
          .subscribeOn(Schedulers.io())
          .subscribe({
            view?.showPhotos(it)
          }, { error ->
            error.printStackTrace()
          })
    }
  }

  /**
   * For example, CONCERT with name "Muse" gives "Muse band"; any type not listed falls back to the
   * name.
   */
  fun buildQuery(name: String, type: EventType): String = when (type) {
    EventType.SCHOOL -> "school"
    EventType.BIRTHDAY -> "birthday"
    EventType.PARTY -> "party"
    EventType.GAMING -> "gaming"
    EventType.CONCERT -> "$name band"
    else -> name
  }
}
