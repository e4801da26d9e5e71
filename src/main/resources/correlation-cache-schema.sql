CREATE TABLE IF NOT EXISTS correlation_cache (
	property1 VARCHAR(2000) NOT NULL,
	property2 VARCHAR(2000) NOT NULL,
	sampleSize INT,
	rValue DOUBLE,
	pValue DOUBLE,
	regressionCoefficient DOUBLE,
	yIntercept DOUBLE
);
