package app.flow

import app.coroutines.MappingCollector
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** [source] with each value mapped or filtered as [MappingCollector] does for [mode]. */
class MappedStateFlow<T>(private val source: Flow<T>, private val mode: Int) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        source.collect(MappingCollector(collector, mode))
    }
}
