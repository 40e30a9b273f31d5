/*
 * The help guides: a few short step-by-step guides in the three languages. A guide keeps its id in
 * every language, so its ticks in Store.checks follow a change of language. Links go only to
 * official government pages.
 */
package com.meldezo.safepocket

/** A guide: its id (the key of its ticks), its title and its steps. */
class Guide(val id: String, val title: String, val steps: List<Step>)

object Guides {
    private const val BIRTH = "https://www.cdc.gov/nchs/w2w/index.htm"
    private const val SSN = "https://www.ssa.gov/number-card/replace-card"
    private const val DMV = "https://www.usa.gov/state-motor-vehicle-services"

    /** The guides in L.code's language, falling back to English like L. */
    fun now(): List<Guide> = ALL[L.code] ?: ALL.getValue("en")

    private val ALL = mapOf(
        "en" to listOf(
            Guide("birth", "Get a copy of your birth certificate", listOf(
                Step("Find the vital records office of the state where you were born.", BIRTH),
                Step("Ask for a certified copy. Have your ID and the fee ready."),
                Step("When it comes, take a photo of it in Papers."))),
            Guide("ssn", "Replace your Social Security card", listOf(
                Step("Have a proof of who you are, like a state ID or a passport."),
                Step("Ask for the new card online or at a Social Security office.", SSN),
                Step("Keep the card at home, not in your wallet."))),
            Guide("id", "Get a state ID", listOf(
                Step("Gather your birth certificate, Social Security card and a proof of address."),
                Step("Find your state's motor vehicle office and make an appointment.", DMV),
                Step("Save the appointment in Dates and bring your papers and the fee.")))),
        "es" to listOf(
            Guide("birth", "Pide una copia de tu acta de nacimiento", listOf(
                Step("Busca la oficina de registros vitales del estado donde naciste.", BIRTH),
                Step("Pide una copia certificada. Ten listos tu identificación y el pago."),
                Step("Cuando llegue, tómale una foto en Documentos."))),
            Guide("ssn", "Reemplaza tu tarjeta del Seguro Social", listOf(
                Step("Ten una prueba de quién eres, como una identificación estatal o un pasaporte."),
                Step("Pide la tarjeta nueva en línea o en una oficina del Seguro Social.", SSN),
                Step("Guarda la tarjeta en casa, no en tu cartera."))),
            Guide("id", "Saca una identificación estatal", listOf(
                Step("Junta tu acta de nacimiento, tu tarjeta del Seguro Social y una prueba de domicilio."),
                Step("Busca la oficina de vehículos de tu estado y haz una cita.", DMV),
                Step("Guarda la cita en Citas y lleva tus documentos y el pago.")))),
        "ht" to listOf(
            Guide("birth", "Mande yon kopi batistè ou", listOf(
                Step("Chèche biwo dosye eta sivil nan eta kote ou fèt la.", BIRTH),
                Step("Mande yon kopi sètifye. Pare kat idantite ou ak lajan an."),
                Step("Lè li rive, pran yon foto li nan Papye."))),
            Guide("ssn", "Ranplase kat Sekirite Sosyal ou", listOf(
                Step("Pare yon prèv ki moun ou ye, tankou yon kat idantite eta oswa yon paspò."),
                Step("Mande nouvo kat la sou entènèt oswa nan yon biwo Sekirite Sosyal.", SSN),
                Step("Kenbe kat la lakay ou, pa nan bous ou."))),
            Guide("id", "Fè yon kat idantite eta", listOf(
                Step("Rasanble batistè ou, kat Sekirite Sosyal ou ak yon prèv adrès."),
                Step("Chèche biwo machin eta ou a epi pran yon randevou.", DMV),
                Step("Sere randevou a nan Randevou epi pote papye ou ak lajan an."))))
    )
}
