/*
 * Forwards one event to the view model's emitter, suspending while emit does.
 */
package app.video

suspend fun VideoEmitter(viewModel: VideoViewModel, item: VideoEvent) {
        viewModel.run { 
        emitter.emit(item)
    }
}
