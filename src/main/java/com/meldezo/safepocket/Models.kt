package com.meldezo.safepocket

/** A paper sealed in the vault. */
data class Doc(val id: String, val name: String, val mime: String, val added: Long, val person: String = "")

/** A date: what, when (epoch millis), where and notes. */
data class Appt(val id: String, val title: String, val at: Long, val place: String, val notes: String)

/** Someone to call. */
data class Person(val id: String, val name: String, val role: String, val phone: String)
