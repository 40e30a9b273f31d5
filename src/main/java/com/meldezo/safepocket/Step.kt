package com.meldezo.safepocket

/** One step: its text and an optional link. */
data class Step(val text: String, val link: String? = null)
