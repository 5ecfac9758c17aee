/*
 * Defines each tracked biomarker with its display name, panel, units, unit factors, range bands
 * and chart span. A value entered in a listed unit is multiplied by that unit's factor to get the
 * first unit, which is how values are stored. It is divided by the same factor to show it in
 * another unit. Neighbouring bands share their bound, so a value on a bound belongs to the band
 * listed first. fromDisplayName maps a name read from a lab report back to its entry.
 */
package com.obritra.app

/**
 * The biomarkers the app knows. Values are stored in the first of [unitOptions];
 * [conversionFactors] turn a value in any listed unit into that first unit. [normalRanges] is
 * ordered: the first range holding a value decides its type.
 */
enum class Biomarker(
    val displayName: String,
    val category: Category,
    val unitOptions: List<String>,
    val conversionFactors: Map<String, Double>,
    val normalRanges: Map<RangeType, ClosedFloatingPointRange<Double>>,
    val yAxisRange: ClosedFloatingPointRange<Double>,
    val description: String,
) {
    /**
     * A reading of 5.0 mmol/L is stored as 5.0 × 38.67 = 193.35 mg/dL and lands in GOOD; 200.0
     * itself also counts as GOOD, not BORDERLINE_HIGH.
     */
    TOTAL_CHOLESTEROL(
        "Total Cholesterol", Category.LIPIDS, listOf("mg/dL", "mmol/L"),
        mapOf("mg/dL" to 1.0, "mmol/L" to 38.67),
        mapOf(
            RangeType.BORDERLINE_LOW to 0.0..120.0,
            RangeType.GOOD to 120.0..200.0,
            RangeType.BORDERLINE_HIGH to 200.0..240.0,
            RangeType.BAD_HIGH to 240.0..1000.0,
        ),
        100.0..300.0,
        "All the cholesterol carried in the blood. High levels raise the risk of heart disease."
    ),
    /**
     * Lower is better here, so GOOD comes before NORMAL, and exactly 100.0 counts as GOOD.
     */
    LDL_CHOLESTEROL(
        "LDL Cholesterol", Category.LIPIDS, listOf("mg/dL", "mmol/L"),
        mapOf("mg/dL" to 1.0, "mmol/L" to 38.67),
        mapOf(
            RangeType.GOOD to 0.0..100.0,
            RangeType.NORMAL to 100.0..130.0,
            RangeType.BORDERLINE_HIGH to 130.0..160.0,
            RangeType.BAD_HIGH to 160.0..1000.0,
        ),
        50.0..200.0,
        "Low-density lipoprotein, the cholesterol that builds up in the walls of the arteries."
    ),
    /**
     * Bands run from bad to good because a low HDL value is the poor one; exactly 40.0 counts as
     * BAD_LOW.
     */
    HDL_CHOLESTEROL(
        "HDL Cholesterol", Category.LIPIDS, listOf("mg/dL", "mmol/L"),
        mapOf("mg/dL" to 1.0, "mmol/L" to 38.67),
        mapOf(
            RangeType.BAD_LOW to 0.0..40.0,
            RangeType.NORMAL to 40.0..60.0,
            RangeType.GOOD to 60.0..200.0,
        ),
        20.0..100.0,
        "High-density lipoprotein, which carries cholesterol back to the liver. Higher is better."
    ),
    /**
     * 2.0 mmol/L is stored as 2.0 × 88.57 = 177.14 mg/dL, which falls in BORDERLINE_HIGH.
     */
    TRIGLYCERIDES(
        "Triglycerides", Category.LIPIDS, listOf("mg/dL", "mmol/L"),
        mapOf("mg/dL" to 1.0, "mmol/L" to 88.57),
        mapOf(
            RangeType.NORMAL to 0.0..150.0,
            RangeType.BORDERLINE_HIGH to 150.0..200.0,
            RangeType.BAD_HIGH to 200.0..5000.0,
        ),
        50.0..250.0,
        "Fats in the blood that come from food and are stored for energy."
    ),
    /**
     * 5.5 mmol/L is stored as 5.5 × 18.016 = 99.088 mg/dL, which falls in NORMAL.
     */
    GLUCOSE(
        "Glucose", Category.METABOLIC, listOf("mg/dL", "mmol/L"),
        mapOf("mg/dL" to 1.0, "mmol/L" to 18.016),
        mapOf(
            RangeType.BAD_LOW to 0.0..70.0,
            RangeType.NORMAL to 70.0..100.0,
            RangeType.BORDERLINE_HIGH to 100.0..126.0,
            RangeType.BAD_HIGH to 126.0..1000.0,
        ),
        60.0..140.0,
        "Blood sugar after fasting, the body's main source of energy."
    ),
    HBA1C(
        "Hemoglobin A1c", Category.METABOLIC, listOf("%"),
        mapOf("%" to 1.0),
        mapOf(
            RangeType.NORMAL to 0.0..5.7,
            RangeType.BORDERLINE_HIGH to 5.7..6.5,
            RangeType.BAD_HIGH to 6.5..20.0,
        ),
        4.0..8.0,
        "The average blood sugar over the past two to three months."
    ),
    /**
     * The factor is a fraction because the first unit is the larger one: 88.42 umol/L × (1 /
     * 88.42) = 1.0 mg/dL, which is NORMAL.
     */
    CREATININE(
        "Creatinine", Category.METABOLIC, listOf("mg/dL", "umol/L"),
        mapOf("mg/dL" to 1.0, "umol/L" to 1.0 / 88.42),
        mapOf(
            RangeType.BAD_LOW to 0.0..0.6,
            RangeType.NORMAL to 0.6..1.3,
            RangeType.BAD_HIGH to 1.3..20.0,
        ),
        0.4..1.6,
        "A waste product of the muscles filtered out by the kidneys; it shows how well they work."
    ),
    /**
     * 135 g/L × 0.1 = 13.5 g/dL, which falls in NORMAL.
     */
    HEMOGLOBIN(
        "Hemoglobin", Category.BLOOD_COUNT, listOf("g/dL", "g/L"),
        mapOf("g/dL" to 1.0, "g/L" to 0.1),
        mapOf(
            RangeType.BAD_LOW to 0.0..12.0,
            RangeType.NORMAL to 12.0..17.5,
            RangeType.BAD_HIGH to 17.5..30.0,
        ),
        10.0..19.0,
        "The protein in red blood cells that carries oxygen."
    ),
    /**
     * Both units carry factor 1.0, so the stored number equals the entered one in either unit.
     */
    PLATELETS(
        "Platelets", Category.BLOOD_COUNT, listOf("K/uL", "10^9/L"),
        mapOf("K/uL" to 1.0, "10^9/L" to 1.0),
        mapOf(
            RangeType.BAD_LOW to 0.0..150.0,
            RangeType.NORMAL to 150.0..450.0,
            RangeType.BAD_HIGH to 450.0..2000.0,
        ),
        100.0..500.0,
        "Cell fragments that help the blood clot."
    );

    /**
     * Groups biomarkers into panels; displayName is the panel's title text.
     */
    enum class Category(val displayName: String) {
        LIPIDS("Lipid Panel"),
        METABOLIC("Metabolic Panel"),
        BLOOD_COUNT("Blood Count"),
    }

    companion object {
        /**
         * Matches the exact, case-sensitive display name and returns null for any other text, so
         * storeReport drops a reading whose name is spelled differently.
         */
        fun fromDisplayName(displayName: String): Biomarker? = entries.firstOrNull { it.displayName == displayName }
    }
}
