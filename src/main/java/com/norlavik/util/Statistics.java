package com.norlavik.util;

import com.norlavik.model.Measurement;
import com.norlavik.model.Statistic;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Statistics {

    private static Logger logger = LoggerFactory.getLogger(new Object() { }.getClass().getEnclosingClass());

    /**
     * Calculates the y value on a polynomial func in a given x value
     */
    public static double evaluatePolynomial(final double x, final double[] coefficients) {

        // cf[i] multiplies x^i, from the constant term up to x^8. For example, {1, 2, 3} at x=2
        // gives 1 + 4 + 12 = 17.
        final double[] cf = padCoefficients(coefficients);
        double y = 0;

        y += cf[0]; // *x^0
        y += cf[1] * x; // *x^1
        if (cf[2] != 0) {
            y += x * x * cf[2]; // *x^2
        }
        if (cf[3] != 0) {
            y += cf[3] * Math.pow(x, 3);
        }
        if (cf[4] != 0) {
            y += cf[4] * Math.pow(x, 4);
        }
        if (cf[5] != 0) {
            y += cf[5] * Math.pow(x, 5);
        }
        if (cf[6] != 0) {
            y += cf[6] * Math.pow(x, 6);
        }
        if (cf[7] != 0) {
            y += cf[7] * Math.pow(x, 7);
        }
        if (cf[8] != 0) {
            y += cf[8] * Math.pow(x, 8);
        }
        return y;

    }

    public static void compute(Statistic statistic) {
        computeStatistics(statistic, 1.0d);
    }

    /**
     * Shifts the statistic's mean by the offset.
     */
    public static void applyOffset(Statistic statistic, double offset) {
        statistic.setMean(statistic.getMean() + offset);
    }

    /**
     * Calculates amount, mean and variance of the statistic's measurements
     */
    public static synchronized void computeStatistics(Statistic statistic, double tolerance) {

        Set<Measurement> measurements = statistic.getMeasurements();
        // An empty measurement set leaves the statistic unchanged.
        if (!measurements.isEmpty()) {
            statistic.setAmount(measurements.size());

            // Mittelwert
            double sum = 0D;
            for (Measurement msm : measurements) {
                // Strengths are truncated to int before they are summed.
                sum += msm.getStrength().intValue();
            }
            statistic.setMean(sum / measurements.size());

            // Varianz
            sum = 0D;
            for (Measurement msm : measurements) {
                sum += (statistic.getMean() - msm.getStrength().intValue()) * (statistic.getMean() - msm.getStrength().intValue());
            }
            // Population variance, dividing by n. For example, strengths -70 and -80 give mean -75
            // and variance 25.
            statistic.setVariance(sum / measurements.size());

            // tolerances other than 1 are not supported
            if (measurements.size() > 1 && tolerance != 1D) {
                throw new UnsupportedOperationException();
            }
        }


    }

    /**
     * Coefficients have to be a maximum of 9 doubles. Missing values will be auto-filled with zero values
     *
     * @param coefficients partitual coefficients to be padded
     * @return a set of polynomial coefficients with up to 9 values
     */
    public static double[] padCoefficients(final double[] coefficients) {

        final double[] cf;
        // Null and arrays of exactly 9 are returned as the same reference. Shorter arrays are
        // copied into a zero-filled array of 9. Longer arrays make arraycopy throw
        // IndexOutOfBoundsException.
        if (coefficients == null || coefficients.length == 9) {
            cf = coefficients;
        } else {
            cf = new double[9];
            System.arraycopy(coefficients, 0, cf, 0, coefficients.length);
        }
        return cf;

    }
}
