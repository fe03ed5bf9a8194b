/*
 * Abstract RoomDatabase subclass declaring no entities, DAOs or @Database annotation.
 */
package com.dalvaro.andcode.data.local

import androidx.room.RoomDatabase

abstract class SessionDatabase : RoomDatabase()
