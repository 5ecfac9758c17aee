/*
 * Sends lab report images to an analysis endpoint together with a prompt and a JSON schema, then
 * turns the model's structured answer into a LabReport. One Json instance serves both the HTTP
 * client's content negotiation and the parsing of the model's inner JSON text. analyzeImages
 * builds the request body from the prompt, the image strings and generateBiomarkerSchemaForGemini,
 * posts it, reads the first candidate's first text part from GeminiResponse, and decodes that text
 * as a LabReport. Any failure other than cancellation is logged and returned as null.
 */
package com.obritra.app

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlin.coroutines.cancellation.CancellationException

/**
 * ignoreUnknownKeys lets response fields that the Kotlin classes do not declare be skipped instead
 * of failing decoding; encodeDefaults writes properties even when they hold their default values.
 */
val json = Json {
    ignoreUnknownKeys = true
    encodeDefaults = true
}


/**
 * Uses the same json configuration, so response.body() decodes with the relaxed key rules;
 * requestTimeout is in milliseconds, so 100_000 allows 100 seconds per request.
 */
private val ktorClient = HttpClient(CIO) {
    install(ContentNegotiation) { json(json) }
    engine {
        requestTimeout = 100_000
    }
}


// JSON schema describing the lab report structure the model must return.
fun generateBiomarkerSchemaForGemini(): JsonObject {
    // The biomarker_name enum holds each Biomarker displayName. The unit enum is the union of
    // every biomarker's unitOptions with duplicates removed, so the schema does not tie a unit to
    // its own biomarker.
    val itemSchema = JsonObject(
        mapOf(
            "type" to JsonPrimitive("OBJECT"),
            "properties" to JsonObject(
                mapOf(
                    "biomarker_name" to JsonObject(
                        mapOf(
                            "type" to JsonPrimitive("STRING"),
                            "enum" to JsonArray(Biomarker.entries.map { JsonPrimitive(it.displayName) })
                        )
                    ),
                    "quantity" to JsonObject(
                        mapOf(
                            "type" to JsonPrimitive("NUMBER")
                        )
                    ),
                    "unit" to JsonObject(
                        mapOf(
                            "type" to JsonPrimitive("STRING"),
                            "enum" to JsonArray(
                                Biomarker.entries.flatMap { it.unitOptions }
                                    .distinct()
                                    .map { JsonPrimitive(it) })
                        )
                    )
                )
            ),
            "required" to JsonArray(listOf("biomarker_name", "quantity", "unit").map { JsonPrimitive(it) })
        )
    )

    // report_name is the only top-level property left out of required, so decoding must tolerate
    // its absence.
    return JsonObject(
        mapOf(
            "type" to JsonPrimitive("OBJECT"),
            "properties" to JsonObject(
                mapOf(
                    "report_date" to JsonObject(
                        mapOf(
                            "type" to JsonPrimitive("STRING"),
                            "description" to JsonPrimitive("The report date in ISO Format (yyyy-mm-dd).")
                        )
                    ),
                    "patient_name" to JsonObject(
                        mapOf(
                            "type" to JsonPrimitive("STRING"),
                            "description" to JsonPrimitive("The full name of the patient.")
                        )
                    ),
                    "report_name" to JsonObject(
                        mapOf(
                            "type" to JsonPrimitive("STRING"),
                            "description" to JsonPrimitive("Name the report: Blood Report, Lab Report, Comprehensive Report, etc. Draw inspiration from the document itself, but keep it short")
                        )
                    ),
                    "datapoints" to JsonObject(
                        mapOf(
                            "type" to JsonPrimitive("ARRAY"),
                            "items" to itemSchema
                        )
                    )
                )
            ),
            "required" to JsonArray(listOf("report_date", "patient_name", "datapoints").map { JsonPrimitive(it) })
        )
    )
}

/**
 * Returns null when the response carries no text, and also for any non-cancellation error.
 */
suspend fun analyzeImages(images: List<String>): LabReport? {
    val prompt = """
        Analyze the data in the provided images from a medical lab report.
        Extract the report date, patient's name, and all biomarker data points.
        Ensure the output strictly follows the provided JSON schema.
    """.trimIndent()

    try {
        // The analyzer.url system property overrides the built-in endpoint when it is set.
        val response = ktorClient.post(System.getProperty("analyzer.url") ?: "https://lab-analyzer.example/api/gemini/generate") {
            contentType(ContentType.Application.Json)
            setBody(
                JsonObject(
                    mapOf(
                        "textPrompt" to JsonPrimitive(prompt),
                        "imageStrings" to JsonArray(images.map { JsonPrimitive(it) }),
                        "jsonSchema" to generateBiomarkerSchemaForGemini()
                    )
                )
            )
        }
        // Logs the raw response text before it is decoded.
        println(response.bodyAsText())
        val geminiResponse: GeminiResponse = response.body()

        // A missing candidate, content, part or text at any level collapses to null through the
        // safe calls.
        val jsonText = geminiResponse.candidates.firstOrNull()
            ?.content
            ?.parts
            ?.firstOrNull()
            ?.text
        return if (jsonText != null) {
            // The model's text is itself JSON. A malformed document throws here and is handled by
            // the catch below.
            json.decodeFromString<LabReport>(jsonText)
        } else {
            println("Error: Received an empty response from the Gemini API.")
            null
        }
    } catch (e: Exception) {
        // Cancellation is rethrown so that a cancelled coroutine stops instead of being reported
        // as a null result.
        if (e is CancellationException) throw e
        // Only a ClientRequestException carries a response whose body can be added to the log
        // message.
        val errorBody = if (e is ClientRequestException) {
            e.response.bodyAsText()
        } else {
            "No additional error body."
        }
        println("Error analyzing images or parsing JSON with Gemini: ${e.message}\nResponse Body: $errorBody")
        e.printStackTrace()
        return null
    }
}
