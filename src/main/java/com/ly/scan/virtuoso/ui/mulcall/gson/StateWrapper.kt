/*
 * Lets Config save and restore a TimerState as JSON. getGson registers TimerStateAdapter for the
 * declared type TimerState, so the state field of StateWrapper is written as an object holding a
 * "type" name and a "data" object. It is read back by switching on that name.
 */
package com.ly.scan.virtuoso.ui.mulcall.gson

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.ly.scan.virtuoso.ui.mulcall.TimerState
import java.lang.reflect.Type

/**
 * What Config stores for the timer state.
 */
class StateWrapper(val state: TimerState)

/**
 * Gson that writes a TimerState with the name of its subtype, so that it reads back as the same
 * subtype (and the same object for Idle, Finished and Finish).
 */
fun getGson(): Gson = GsonBuilder().registerTypeAdapter(TimerState::class.java, TimerStateAdapter()).create()

private class TimerStateAdapter : JsonSerializer<TimerState>, JsonDeserializer<TimerState> {

    override fun serialize(src: TimerState, typeOfSrc: Type, context: JsonSerializationContext): JsonElement =
        JsonObject().apply {
            // The name is the class's simple name, so renaming a subtype changes what is written,
            // and a value saved under the old name then reads back as Idle.
            addProperty("type", src.javaClass.simpleName)
            // the subtype's own fields (written reflectively: this adapter is for TimerState only)
            add("data", context.serialize(src))
        }

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): TimerState {
        val obj = json.asJsonObject
        val data = obj.get("data")
        // The three singletons ignore data and come back as the same objects. The four data
        // classes are rebuilt from data by their field names, and any other name gives Idle.
        return when (obj.get("type").asString) {
            "Idle" -> TimerState.Idle
            "Finished" -> TimerState.Finished
            "Finish" -> TimerState.Finish
            "Running" -> context.deserialize<TimerState.Running>(data, TimerState.Running::class.java)
            "Paused" -> context.deserialize<TimerState.Paused>(data, TimerState.Paused::class.java)
            "Start" -> context.deserialize<TimerState.Start>(data, TimerState.Start::class.java)
            "Pause" -> context.deserialize<TimerState.Pause>(data, TimerState.Pause::class.java)
            else -> TimerState.Idle
        }
    }
}
