/*
 * Picks a display language code, saves it in shared preferences, and turns text keys into strings
 * and timestamps into dates and times in that language. init reads the saved code or derives one
 * from the system locale, set changes it and saves it, and t, date, time and locale all read the
 * shared code field. init should run before any lookup, or the field keeps its default "en". A
 * lookup tries the chosen map, then English, then returns the key itself. Haitian Creole dates are
 * built from local month and weekday lists, while other codes use java.text.DateFormat with a
 * locale built from the code.
 */
package com.meldezo.safepocket

import android.content.Context
import java.text.DateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Text in English (default), Spanish and Haitian Creole.
 * If a key is missing in the chosen language it falls back to English.
 */
object L {

    /**
     * Current language code, shared by t, date, time and locale. The private setter means only
     * init and set can change it. It stays "en" until one of them runs.
     */
    var code: String = "en"
        private set

    /**
     * Resolves code in priority order: the saved "lang" preference, then the system language if it
     * is "es" or "ht", else "en". For example, with nothing saved and a system language of "fr",
     * the when falls to else and code becomes "en". Nothing is written back here, so hasChosen
     * stays false until set is called.
     */
    fun init(c: Context) {
        // init, hasChosen and set all use the preferences file name "safepocket" and the key
        // "lang". Changing the name or key in one place but not the others would make a saved
        // choice invisible to the rest.
        val prefs = c.getSharedPreferences("safepocket", Context.MODE_PRIVATE)
        // Use the saved choice. If the system is Spanish or Haitian Creole,
        // set that. Everything else starts in English, the default.
        code = prefs.getString("lang", null) ?: when (Locale.getDefault().language) {
            "es" -> "es"
            "ht" -> "ht"
            else -> "en"
        }
    }

    /** True once a language has been saved. */
    fun hasChosen(c: Context): Boolean =
        c.getSharedPreferences("safepocket", Context.MODE_PRIVATE).contains("lang")

    /**
     * Updates the in-memory code before saving, so later calls to t, date and time switch language
     * at once. The string is not checked. An unknown code makes t use the English map, and locale
     * is still built from that string.
     */
    fun set(c: Context, lang: String) {
        code = lang
        // apply() writes asynchronously, so the saved value may reach disk after this method
        // returns. The field is already current by then.
        c.getSharedPreferences("safepocket", Context.MODE_PRIVATE).edit().putString("lang", lang).apply()
    }

    /**
     * Recomputed on every read from code, so it follows set without any cached copy. For example,
     * "es" gives a Spanish locale with no region.
     */
    val locale: Locale get() = Locale.forLanguageTag(code)

    /**
     * Lookup in three steps: the chosen map, then EN, then the key itself. For example, with code
     * "es", a key found only in EN returns the English text. A key in no map, such as "foo",
     * returns "foo", so a missing string shows its key instead of failing. Values such as
     * "done_of" keep %1$d placeholders that t does not fill, so callers must format them.
     */
    fun t(key: String): String = when (code) {
        "es" -> ES
        "ht" -> HT
        else -> EN
    }[key] ?: EN[key] ?: key

    /** Date in the right language. Creole is written out by hand with its own day and month names. */
    fun date(at: Long, full: Boolean): String {
        // The Creole branch skips DateFormat and builds the string by hand from HT_MONTHS and
        // HT_DAYS.
        if (code == "ht") {
            // Calendar.getInstance uses the default time zone, so the fields below give the
            // phone's local day for at.
            val cal = Calendar.getInstance().apply { timeInMillis = at }
            // DAY_OF_MONTH is 1-based and printed as a plain number with no zero padding.
            val day = cal.get(Calendar.DAY_OF_MONTH)
            // Calendar.MONTH is zero-based (January is 0), so it indexes HT_MONTHS directly with
            // no adjustment.
            val month = HT_MONTHS[cal.get(Calendar.MONTH)]
            // The year is printed in full with no separators.
            val year = cal.get(Calendar.YEAR)
            // With full set, the order is weekday, day, month, year. Without it, the weekday is
            // dropped and the same order remains. No commas are added in either form.
            return if (full) {
                // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). Subtracting 1 gives indexes 0
                // to 6, which match the order of HT_DAYS.
                val weekday = HT_DAYS[cal.get(Calendar.DAY_OF_WEEK) - 1]
                "$weekday $day $month $year"
            } else "$day $month $year"
        }
        // Used for every code except "ht", including unknown ones. FULL includes the weekday and
        // MEDIUM gives a shorter form; the layout of both comes from the platform's rules for
        // locale.
        return DateFormat.getDateInstance(
            if (full) DateFormat.FULL else DateFormat.MEDIUM, locale
        ).format(Date(at))
    }

    /** Time, like 3:00 PM. Creole uses the phone's own clock style. */
    fun time(at: Long): String =
        DateFormat.getTimeInstance(
            DateFormat.SHORT,
            if (code == "ht") Locale.getDefault() else locale
        ).format(Date(at))

    /**
     * Must hold exactly twelve names in Calendar month order. If it is shortened, date throws an
     * index error, and if it is reordered, it shows the wrong month name.
     */
    private val HT_MONTHS = listOf(
        "janvye", "fevriye", "mas", "avril", "me", "jen",
        "jiyè", "out", "septanm", "oktòb", "novanm", "desanm"
    )
    // Calendar.SUNDAY is day 1 of the week.
    private val HT_DAYS = listOf(
        "dimanch", "lendi", "madi", "mèkredi", "jedi", "vandredi", "samdi"
    )

    /**
     * EN is the fallback for every lookup, so any key a caller uses should exist here. Otherwise
     * the raw key is shown. ES and HT may leave out keys without breaking anything.
     */
    private val EN = mapOf(
        "app" to "Safe Pocket",
        "photo" to "Photo",
        "pick_lang" to "Choose your language",
        "welcome_title" to "Your papers, dates and people. Safe on this phone.",
        "welcome_body" to "Take photos of your ID and important papers, keep track of appointments, and save the numbers you need. Everything is locked and stays on this phone. Safe Pocket can't go online.",
        "set_pin" to "Set a PIN (recommended)",
        "skip" to "Not now",
        "continue" to "Continue",
        "pin_new" to "Choose a 4 to 8 digit PIN",
        "pin_again" to "Type it again",
        "pin_enter" to "Enter your PIN",
        "pin_wrong" to "That PIN isn't right.",
        "pin_mismatch" to "Those didn't match. Try again.",
        "pin_short" to "Use 4 to 8 digits.",
        "pin_forgot" to "Forgot your PIN?",
        "pin_forgot_body" to "For your safety there is no way to get around the PIN. You can erase everything in Safe Pocket and start over.",
        "unlock" to "Unlock",

        "tab_papers" to "Papers",
        "tab_dates" to "Dates",
        "tab_people" to "People",
        "tab_guides" to "Help",

        "papers_title" to "My papers",
        "papers_sub" to "Photos and files of your ID and important papers. Locked on this phone.",
        "take_photo" to "Take a photo",
        "add_file" to "Add a file",
        "papers_empty" to "Nothing saved yet. Start with your ID, Social Security card and birth certificate.",
        "name_it" to "What is it?",
        "name_hint" to "For example: State ID",
        "save" to "Save",
        "cancel" to "Cancel",
        "share" to "Share",
        "rename" to "Rename",
        "delete" to "Delete",
        "close" to "Close",
        "delete_q" to "Delete this for good?",
        "delete_body" to "It will be gone from this phone.",
        "share_note" to "Only share with people you trust, like your caseworker.",
        "cant_open" to "Couldn't open this file.",

        "dates_title" to "My dates",
        "dates_sub" to "Court, caseworker, clinic, renewals. You'll get a reminder the day before and 2 hours before.",
        "add_date" to "Add a date",
        "dates_empty" to "No dates yet.",
        "what" to "What is it?",
        "what_hint" to "For example: Court date",
        "where" to "Where (optional)",
        "notes" to "Notes (optional)",
        "pick_day" to "Pick the day",
        "pick_time" to "Pick the time",
        "past" to "Past",
        "today" to "Today",
        "tomorrow" to "Tomorrow",
        "remind_title" to "Reminder",
        "remind_tomorrow" to "Tomorrow",
        "remind_soon" to "In 2 hours",

        "people_title" to "My people",
        "people_sub" to "Caseworker, lawyer, clinic, family. One tap to call.",
        "add_person" to "Add a person",
        "people_empty" to "No one saved yet.",
        "pname" to "Name",
        "prole" to "Who they are (optional)",
        "prole_hint" to "For example: Caseworker",
        "pphone" to "Phone number",
        "call" to "Call",
        "edit" to "Edit",

        "guides_title" to "Help guides",
        "guides_sub" to "Step by step. Links go to official government sites.",
        "open_link" to "Open the official page",
        "done_of" to "%1\$d of %2\$d done",

        "settings" to "Settings",
        "language" to "Language",
        "pin" to "PIN lock",
        "pin_on" to "On",
        "pin_off" to "Off",
        "change_pin" to "Change PIN",
        "remove_pin" to "Turn off PIN",
        "about" to "About and privacy",
        "about_body" to "Safe Pocket is free and has no ads, no account and no internet access. Your papers are encrypted with a key that never leaves this phone. Nobody, including the people who made the app, can see them.\n\nImportant: if you delete the app or reset the phone, everything in it is gone. Keep originals of your papers somewhere safe when you can.\n\nMade by Jordan Mills.",
        "erase" to "Erase everything",
        "erase_q" to "Erase everything in Safe Pocket?",
        "erase_body" to "All papers, dates and people will be deleted from this phone. This can't be undone.",
        "erased" to "Everything was erased.",

        "notif_ask" to "Allow reminders so you don't miss your dates."
    )

    /**
     * Uses the same keys as EN. Any key missing here is shown in English through the fallback in
     * t.
     */
    private val ES = mapOf(
        "app" to "Safe Pocket",
        "photo" to "Foto",
        "pick_lang" to "Elige tu idioma",
        "welcome_title" to "Tus documentos, citas y contactos. Seguros en este teléfono.",
        "welcome_body" to "Toma fotos de tu identificación y documentos importantes, lleva la cuenta de tus citas y guarda los números que necesitas. Todo queda bajo llave en este teléfono. Safe Pocket no puede conectarse a internet.",
        "set_pin" to "Poner un PIN (recomendado)",
        "skip" to "Ahora no",
        "continue" to "Continuar",
        "pin_new" to "Elige un PIN de 4 a 8 números",
        "pin_again" to "Escríbelo otra vez",
        "pin_enter" to "Escribe tu PIN",
        "pin_wrong" to "Ese PIN no es correcto.",
        "pin_mismatch" to "No coinciden. Inténtalo otra vez.",
        "pin_short" to "Usa de 4 a 8 números.",
        "pin_forgot" to "¿Olvidaste tu PIN?",
        "pin_forgot_body" to "Por tu seguridad, no hay forma de saltarse el PIN. Puedes borrar todo en Safe Pocket y empezar de nuevo.",
        "unlock" to "Abrir",

        "tab_papers" to "Documentos",
        "tab_dates" to "Citas",
        "tab_people" to "Contactos",
        "tab_guides" to "Ayuda",

        "papers_title" to "Mis documentos",
        "papers_sub" to "Fotos y archivos de tu identificación y documentos importantes. Bajo llave en este teléfono.",
        "take_photo" to "Tomar una foto",
        "add_file" to "Agregar un archivo",
        "papers_empty" to "Todavía no hay nada. Empieza con tu identificación, tu tarjeta del Seguro Social y tu acta de nacimiento.",
        "name_it" to "¿Qué es?",
        "name_hint" to "Por ejemplo: Identificación estatal",
        "save" to "Guardar",
        "cancel" to "Cancelar",
        "share" to "Compartir",
        "rename" to "Cambiar nombre",
        "delete" to "Borrar",
        "close" to "Cerrar",
        "delete_q" to "¿Borrar esto para siempre?",
        "delete_body" to "Ya no estará en este teléfono.",
        "share_note" to "Compártelo solo con personas de confianza, como tu trabajador social.",
        "cant_open" to "No se pudo abrir este archivo.",

        "dates_title" to "Mis citas",
        "dates_sub" to "Corte, trabajador social, clínica, renovaciones. Te avisamos un día antes y 2 horas antes.",
        "add_date" to "Agregar una cita",
        "dates_empty" to "Todavía no hay citas.",
        "what" to "¿Qué es?",
        "what_hint" to "Por ejemplo: Cita en la corte",
        "where" to "Dónde (opcional)",
        "notes" to "Notas (opcional)",
        "pick_day" to "Elige el día",
        "pick_time" to "Elige la hora",
        "past" to "Pasadas",
        "today" to "Hoy",
        "tomorrow" to "Mañana",
        "remind_title" to "Recordatorio",
        "remind_tomorrow" to "Mañana",
        "remind_soon" to "En 2 horas",

        "people_title" to "Mis contactos",
        "people_sub" to "Trabajador social, abogado, clínica, familia. Llama con un toque.",
        "add_person" to "Agregar un contacto",
        "people_empty" to "Todavía no hay contactos.",
        "pname" to "Nombre",
        "prole" to "Quién es (opcional)",
        "prole_hint" to "Por ejemplo: Trabajador social",
        "pphone" to "Número de teléfono",
        "call" to "Llamar",
        "edit" to "Editar",

        "guides_title" to "Guías de ayuda",
        "guides_sub" to "Paso a paso. Los enlaces van a sitios oficiales del gobierno.",
        "open_link" to "Abrir la página oficial",
        "done_of" to "%1\$d de %2\$d listos",

        "settings" to "Ajustes",
        "language" to "Idioma",
        "pin" to "Bloqueo con PIN",
        "pin_on" to "Activado",
        "pin_off" to "Desactivado",
        "change_pin" to "Cambiar PIN",
        "remove_pin" to "Quitar PIN",
        "about" to "Información y privacidad",
        "about_body" to "Safe Pocket es gratis y no tiene anuncios, ni cuenta, ni acceso a internet. Tus documentos se cifran con una llave que nunca sale de este teléfono. Nadie, ni siquiera quienes hicieron la app, puede verlos.\n\nImportante: si borras la app o reinicias el teléfono, todo lo que tiene se pierde. Guarda los originales de tus documentos en un lugar seguro cuando puedas.\n\nHecho por Jordan Mills.",
        "erase" to "Borrar todo",
        "erase_q" to "¿Borrar todo en Safe Pocket?",
        "erase_body" to "Se borrarán todos los documentos, citas y contactos de este teléfono. No se puede deshacer.",
        "erased" to "Se borró todo.",

        "notif_ask" to "Permite los recordatorios para no perder tus citas."
    )

    // Haitian Creole.
    private val HT = mapOf(
        "app" to "Safe Pocket",
        "photo" to "Foto",
        "pick_lang" to "Chwazi lang ou",
        "welcome_title" to "Papye ou, randevou ou ak moun ou. An sekirite nan telefòn sa a.",
        "welcome_body" to "Pran foto kat idantite ou ak papye enpòtan ou yo, swiv randevou ou yo, epi sere nimewo ou bezwen yo. Tout bagay fèmen ak kle epi rete nan telefòn sa a. Safe Pocket pa ka konekte sou entènèt.",
        "set_pin" to "Mete yon PIN (nou rekòmande sa)",
        "skip" to "Pa kounye a",
        "continue" to "Kontinye",
        "pin_new" to "Chwazi yon PIN ak 4 a 8 chif",
        "pin_again" to "Tape l ankò",
        "pin_enter" to "Tape PIN ou",
        "pin_wrong" to "PIN sa a pa bon.",
        "pin_mismatch" to "Yo pa menm. Eseye ankò.",
        "pin_short" to "Sèvi ak 4 a 8 chif.",
        "pin_forgot" to "Ou bliye PIN ou?",
        "pin_forgot_body" to "Pou sekirite ou, pa gen okenn fason pou kontoune PIN nan. Ou ka efase tout bagay nan Safe Pocket epi rekòmanse.",
        "unlock" to "Louvri",

        "tab_papers" to "Papye",
        "tab_dates" to "Randevou",
        "tab_people" to "Moun",
        "tab_guides" to "Èd",

        "papers_title" to "Papye mwen",
        "papers_sub" to "Foto ak fichye kat idantite ou ak papye enpòtan ou yo. Fèmen ak kle nan telefòn sa a.",
        "take_photo" to "Pran yon foto",
        "add_file" to "Ajoute yon fichye",
        "papers_empty" to "Pa gen anyen ankò. Kòmanse ak kat idantite ou, kat Sekirite Sosyal ou ak batistè ou.",
        "name_it" to "Kisa li ye?",
        "name_hint" to "Pa egzanp: Kat idantite eta",
        "save" to "Sere",
        "cancel" to "Anile",
        "share" to "Pataje",
        "rename" to "Chanje non",
        "delete" to "Efase",
        "close" to "Fèmen",
        "delete_q" to "Efase sa a pou toutan?",
        "delete_body" to "Li p ap nan telefòn sa a ankò.",
        "share_note" to "Pataje l sèlman ak moun ou fè konfyans, tankou travayè sosyal ou.",
        "cant_open" to "Nou pa t ka louvri fichye sa a.",

        "dates_title" to "Randevou mwen",
        "dates_sub" to "Tribinal, travayè sosyal, klinik, renouvèlman. N ap raple ou yon jou anvan ak 2 èdtan anvan.",
        "add_date" to "Ajoute yon randevou",
        "dates_empty" to "Pa gen randevou ankò.",
        "what" to "Kisa li ye?",
        "what_hint" to "Pa egzanp: Randevou tribinal",
        "where" to "Ki kote (si ou vle)",
        "notes" to "Nòt (si ou vle)",
        "pick_day" to "Chwazi jou a",
        "pick_time" to "Chwazi lè a",
        "past" to "Sa ki pase",
        "today" to "Jodi a",
        "tomorrow" to "Demen",
        "remind_title" to "Rapèl",
        "remind_tomorrow" to "Demen",
        "remind_soon" to "Nan 2 èdtan",

        "people_title" to "Moun mwen",
        "people_sub" to "Travayè sosyal, avoka, klinik, fanmi. Yon sèl touche pou rele.",
        "add_person" to "Ajoute yon moun",
        "people_empty" to "Pa gen pèsònn ankò.",
        "pname" to "Non",
        "prole" to "Kiyès li ye (si ou vle)",
        "prole_hint" to "Pa egzanp: Travayè sosyal",
        "pphone" to "Nimewo telefòn",
        "call" to "Rele",
        "edit" to "Modifye",

        "guides_title" to "Gid pou ede w",
        "guides_sub" to "Etap pa etap. Lyen yo mennen sou sit ofisyèl gouvènman an.",
        "open_link" to "Louvri paj ofisyèl la",
        "done_of" to "%1\$d sou %2\$d fini",

        "settings" to "Paramèt",
        "language" to "Lang",
        "pin" to "Fèmen ak PIN",
        "pin_on" to "Aktive",
        "pin_off" to "Dezaktive",
        "change_pin" to "Chanje PIN",
        "remove_pin" to "Retire PIN",
        "about" to "Enfòmasyon ak vi prive",
        "about_body" to "Safe Pocket gratis, li pa gen piblisite, pa gen kont, epi li pa ka ale sou entènèt. Papye ou yo kode ak yon kle ki pa janm kite telefòn sa a. Pèsònn, menm moun ki fè aplikasyon an, pa ka wè yo.\n\nEnpòtan: si ou efase aplikasyon an oswa ou reyinisyalize telefòn nan, tout sa ki ladan l ap pèdi. Kenbe orijinal papye ou yo yon kote ki an sekirite lè ou kapab.\n\nSe Jordan Mills ki fè l.",
        "erase" to "Efase tout bagay",
        "erase_q" to "Efase tout bagay nan Safe Pocket?",
        "erase_body" to "Tout papye, randevou ak moun yo ap efase nan telefòn sa a. Ou pa ka defèt sa.",
        "erased" to "Tout bagay efase.",

        "notif_ask" to "Pèmèt rapèl yo pou ou pa rate randevou ou yo."
    )
}
