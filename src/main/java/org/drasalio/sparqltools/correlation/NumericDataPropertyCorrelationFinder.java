/*
 * Finds linear correlations between pairs of numeric datatype properties of a SPARQL endpoint.
 * getCorrelatedProperties gathers numeric properties, forms every unordered pair and runs one task
 * per pair on a thread pool. Each task first consults an optional SQL cache through lookup,
 * otherwise samples subjects carrying both properties, checks Pearson significance and fits a Weka
 * linear regression. Both positive and rejected results are written back when a Connection is
 * present, so later runs can skip the endpoint. The query factory qef is shared by all tasks and
 * is replaced on each getCorrelatedProperties call.
 */
package org.drasalio.sparqltools.correlation;

import com.google.common.base.Charsets;
import com.google.common.collect.ComparisonChain;
import com.google.common.collect.Sets;
import com.google.common.hash.HashCode;
import com.google.common.hash.HashFunction;
import com.google.common.hash.Hashing;
import com.google.common.util.concurrent.MoreExecutors;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.ResultSet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.drasalio.jena_sparql_api.cache.core.QueryExecutionFactoryCacheEx;
import org.drasalio.jena_sparql_api.cache.extra.CacheFrontend;
import org.drasalio.jena_sparql_api.cache.extra.CacheFrontendImpl;
import org.drasalio.jena_sparql_api.cache.extra.SqlUtils;
import org.drasalio.jena_sparql_api.core.QueryExecutionFactory;
import org.drasalio.jena_sparql_api.http.QueryExecutionFactoryHttp;
import org.drasalio.sparqltools.util.H2CacheBackend;
import org.drasalio.sparqltools.util.SPARQLEndpoint;
import org.drasalio.sparqltools.util.SPARQLEndpointUtils;
import org.apache.commons.math3.exception.OutOfRangeException;
import org.apache.commons.math3.stat.correlation.PearsonsCorrelation;
import org.apache.log4j.Logger;
import org.h2.tools.RunScript;
import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.util.IRIShortFormProvider;
import org.semanticweb.owlapi.util.SimpleIRIShortFormProvider;

import weka.classifiers.Evaluation;
import weka.classifiers.functions.LinearRegression;
import weka.core.Attribute;
import weka.core.FastVector;
import weka.core.Instance;
import weka.core.Instances;
import weka.core.converters.ArffSaver;

public class NumericDataPropertyCorrelationFinder implements CorrelationFinder<LinearCorrelation> {
	
	/**
	 * Relative to the working directory; holds the serialized numeric-property lists written by
	 * getNumericProperties.
	 */
	File cacheDir = new File("cache");
	
	private static final Logger logger = Logger.getLogger(NumericDataPropertyCorrelationFinder.class.getName());
	
	//the sample size used to check whether a correlation exists
	int sampleSize = 1000;
	
	/**
	 * Set only by the endpoint constructor or by getCorrelatedProperties, so one of them must run
	 * before computeLinearCorrelation is called directly.
	 */
	private QueryExecutionFactory qef;
	
	final IRIShortFormProvider sfp = new SimpleIRIShortFormProvider();
	
	private Connection conn;
	/**
	 * Rows are keyed by the ordered pair (property1, property2), so a lookup only hits rows
	 * written with the same argument order.
	 */
	private String QUERY_LOOKUP = "SELECT * FROM correlation_cache WHERE property1 = ? AND property2 = ? LIMIT 1";
	private String QUERY_INSERT = "INSERT INTO correlation_cache(property1,property2,sampleSize,rValue,pValue,regressionCoefficient,yIntercept) VALUES (?, ?, ?, ?, ?, ?, ?)";
	
	//the minimal number of records to compute correlation
	private int minNrOfinstances = 10;
	
	//progress monitoring
	final AtomicInteger progress = new AtomicInteger(1);

	public NumericDataPropertyCorrelationFinder(){
		this((Connection)null);
	}
	
	/**
	 * With a non-null connection the schema script from the classpath is run against it; script or
	 * IO failures are only printed, so construction still succeeds.
	 */
	public NumericDataPropertyCorrelationFinder(final Connection conn) {
		this.conn = conn;
		cacheDir.mkdirs();
		
		if(conn != null){
			String schemaResourceName = "correlation-cache-schema.sql";
			
			InputStream in = SPARQLEndpointUtils.class.getClassLoader().getResourceAsStream(schemaResourceName);
			if(in == null) {
				throw new RuntimeException("Failed to load resource: " + schemaResourceName);
			}
			
			try (InputStreamReader reader = new InputStreamReader(in)) {
				RunScript.execute(conn, reader);
			} catch (SQLException | IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Leaves conn null, so this instance never reads or writes the correlation table.
	 */
	public NumericDataPropertyCorrelationFinder(SPARQLEndpoint endpoint) {
		//use some caching mechanism
		qef = new QueryExecutionFactoryHttp(endpoint.getURL().toString());
		try {
			// The endpoint URL, URL-encoded, names the H2 store so each endpoint gets its own
			// query cache.
			CacheFrontend cacheFrontend = new CacheFrontendImpl(H2CacheBackend.create(URLEncoder.encode(endpoint.getURL().toString(), "UTF-8")));
			qef = new QueryExecutionFactoryCacheEx(qef, cacheFrontend);
			} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public Set<LinearCorrelation> getCorrelatedProperties(SPARQLEndpoint endpoint) {
		final Set<LinearCorrelation> correlations = Collections.synchronizedSortedSet(new TreeSet<LinearCorrelation>());
		
		qef = new QueryExecutionFactoryHttp(endpoint.getURL().toString());
		
		//use some caching mechanism
		try {
			CacheFrontend cacheFrontend = new CacheFrontendImpl(H2CacheBackend.create(URLEncoder.encode(endpoint.getURL().toString(), "UTF-8")));
			qef = new QueryExecutionFactoryCacheEx(qef, cacheFrontend);
			} catch (Exception e) {
			e.printStackTrace();
			}
			
		//get all numeric properties
		Set<String> properties = getNumericProperties(endpoint);
		
		//generate all pairs of properties
		Set<SortedSet<String>> candidatePairs = new TreeSet<SortedSet<String>>(new Comparator<SortedSet<String>>(){

			@Override
			public int compare(SortedSet<String> o1, SortedSet<String> o2) {
				return ComparisonChain.start()
						.compare(o1.first(), o2.first())
						.compare(o1.last(), o2.last())
						.result();
			}});
		for(String prop1 : properties){
			for(String prop2 : properties){
				if(!prop1.equals(prop2)){
					candidatePairs.add(new TreeSet<String>(Sets.newHashSet(prop1, prop2)));
				}
			}
		}
		
		// One log step per 5% of the pairs, e.g. 200 pairs give stepSize 10 and a message every 10
		// tasks; under 20 pairs stepSize is 0 and no progress is logged.
		final int stepSize = (int) (0.05 * candidatePairs.size());
		
		ExecutorService tp = Executors.newFixedThreadPool(8);
		//for each pair of properties compute statistical correlation
		for(SortedSet<String> candidatePair : candidatePairs){
			final String prop1 = candidatePair.first();
			final String prop2 = candidatePair.last();
			
			// Inside the anonymous Runnable, this would denote the Runnable, so the outer instance
			// is captured here.
			final NumericDataPropertyCorrelationFinder finder = this;

			tp.submit(new Runnable(){

				@Override
				public void run() {
					try {
						// Throws NoInstanceDataException or NoLinearCorrelationException for pairs
						// already rejected in an earlier run, which lands in the trace-level
						// catches below.
						LinearCorrelation linearCorrelation = finder.lookup(prop1, prop2);
						if(linearCorrelation == null){
							linearCorrelation = finder.computeLinearCorrelation(prop1, prop2);
							// Only accepted results are stored here; rejections are stored inside
							// getCommonData and computeCorrelation before they throw.
							if(finder.useDatabase()){
								finder.write(linearCorrelation);
							}
						}
						correlations.add(linearCorrelation);
					} catch (OutOfRangeException e) {
						logger.error(e);
					} catch (SQLException e) {
						logger.error("Error when analyzing " + prop1 + " and " + prop2, e);
					} catch (NoLinearCorrelationException e) {
						logger.trace(e.getMessage());
					} catch (NoInstanceDataException e) {
						logger.trace(e.getMessage());
					} catch (Exception e) {
						logger.error("Error when analyzing " + prop1 + " and " + prop2, e);
					}
					// Runs after every outcome, including failures, so progress counts finished
					// pairs. With stepSize 10 and done = 30 the message reads 5*30/10 = 15%.
					int done = progress.getAndIncrement();
					if(stepSize > 0 && done % stepSize == 0){
						logger.debug("Progress:" + 5*done/stepSize + "%");
					}
				}
				
			});
		}
		
		// Blocks until all pair tasks finish or a day passes, so the returned set is complete only
		// after this returns.
		MoreExecutors.shutdownAndAwaitTermination(tp, 1, TimeUnit.DAYS);
		
		return correlations;
	}
	
	public LinearCorrelation computeLinearCorrelation(final String prop1, final String prop2) throws NoLinearCorrelationException, SQLException, NoInstanceDataException {
		return computeLinearCorrelation(prop1, prop2, false);
	}
	
	public LinearCorrelation computeLinearCorrelation(final String prop1, final String prop2, boolean writeArffFile) throws NoLinearCorrelationException, SQLException, NoInstanceDataException {
		logger.trace("Checking for correlation between " + prop1 + " and " + prop2 + "...");
		final Instances data = getCommonData(prop1, prop2);
		PearsonsCorrelation correlation = computeCorrelation(data);
		// computeCorrelation has already passed the significance test, so these values are the
		// accepted r and p.
		final double rValue = correlation.getCorrelationMatrix().getEntry(0, 1);
		final double pValue = correlation.getCorrelationPValues().getEntry(0, 1);
		logger.debug(LinearCorrelation.getInterpretation(prop1, prop2, rValue, pValue));
		
		// The last attribute, prop2, becomes the class, so the regression predicts prop2 from
		// prop1.
		data.setClassIndex(data.numAttributes()-1);
		LinearRegression model = new LinearRegression();
		try {
			model.buildClassifier(data);
			logger.debug(model);
			
			if(writeArffFile){
			writeArffFile(data, new File("./data/test.arff"));
			}
			
			Evaluation eval = new Evaluation(data);
			// Ten-fold cross-validation with fixed seed 1 keeps folds repeatable; its summary is
			// only printed and does not affect the result.
			eval.crossValidateModel(model, data, 10, new Random(1));
			System.out.println(eval.toSummaryString(true)); 
			
			// Weka's coefficient array has one slot per attribute plus a final intercept; index 0
			// is the slope on prop1 and index 2, the last slot with two attributes, is read as the
			// y-intercept.
			double regressionCoefficient = model.coefficients()[0];
			double yIntercept = model.coefficients()[2];
			return new LinearCorrelation(prop1, prop2, data.numInstances(), rValue, pValue, regressionCoefficient, yIntercept);
		} catch (Exception e) {
			logger.error("Error when computing model for " + prop1 + " and " + prop2, e);
			// Any modelling failure is reported as no linear correlation, carrying the already
			// computed r and p; nothing is written to the database on this path.
			throw new NoLinearCorrelationException(prop1, prop2, rValue, pValue);
		}
	}
	
	/**
	 * @param sampleSize the sample size to set
	 */
	public void setSampleSize(final int sampleSize) {
		this.sampleSize = sampleSize;
	}
	
	private PearsonsCorrelation computeCorrelation(Instances data) throws NoLinearCorrelationException, SQLException{
		// One row per instance, column 0 for the first property and column 1 for the second, the
		// layout PearsonsCorrelation expects.
		double[][] matrix = new double[data.numInstances()][2];
		for(int i = 0; i < data.numInstances(); i++){
			Instance instance = data.instance(i);
			matrix[i][0] = instance.value(0);
			matrix[i][1] = instance.value(1);
		}
		PearsonsCorrelation correlation = new PearsonsCorrelation(matrix);
		//analyze correlation
		final double rValue = correlation.getCorrelationMatrix().getEntry(0, 1);
		final double pValue = correlation.getCorrelationPValues().getEntry(0, 1);
		
		// Pearson r is NaN when a column has zero variance, e.g. every sampled value of one
		// property is 5.0; the row is stored with null r and p.
		if(Double.isNaN(rValue)){
			String property1 = data.attribute(0).name();
			String property2 = data.attribute(1).name();
			write(property1, property2, data.numInstances());
			throw new NoLinearCorrelationException(property1, property2, rValue, pValue);
		} else {
			//check if correlation is significant
			if(pValue < 0.05 && Math.abs(rValue) >= 0.6) {
				return correlation;
			} else {
				String property1 = data.attribute(0).name();
				String property2 = data.attribute(1).name();
				// Stores r and p but a null regression coefficient, which lookup later turns back
				// into NoLinearCorrelationException.
				write(property1, property2, data.numInstances(), rValue, pValue);
				throw new NoLinearCorrelationException(property1, property2, rValue, pValue);
			}
		}		
	}
	
	private Instances getCommonData(String prop1, String prop2) throws NoInstanceDataException, SQLException{
		String query = String.format("SELECT ?o1 ?o2 WHERE {?s <%s> ?o1. ?s <%s> ?o2} LIMIT " + sampleSize, prop1, prop2);
		query = String.format("SELECT ?o1 ?o2 WHERE {?s <%s> ?o1. ?s <%s> ?o2. FILTER NOT EXISTS{?s <%s> ?o3.FILTER(?o1 =! ?o3)} FILTER NOT EXISTS{?s <%s> ?o4.FILTER(?o2 =! ?o4)} } LIMIT " + sampleSize, prop1, prop2, prop1, prop2);
		//group by subject and keep only subjects with exactly one value for each property
		query = String.format("SELECT ?s (min(?o1) as ?o1) (min(?o2) as ?o2) WHERE {?s <%s> ?o1.?s <%s> ?o2. } GROUP BY ?s HAVING(count(?o1)=1 && count(?o2)=1) LIMIT " + sampleSize, prop1, prop2);
		
		//execute the query which retrieves subjects with both predicates
		QueryExecution qe = qef.createQueryExecution(query);
		ResultSet rs = qe.execSelect();
		
		//create empty Instances object
		FastVector attInfo = new FastVector(2);
		String attID1 = sfp.getShortForm(IRI.create(prop1));
		String attID2 = sfp.getShortForm(IRI.create(prop2));
		// Attribute names are the full property IRIs, which computeCorrelation reads back as the
		// keys of the rows it writes.
		attID1 = prop1;
		attID2 = prop2;
		attInfo.addElement(new Attribute(attID1));
		attInfo.addElement(new Attribute(attID2));   	      
		Instances data = new Instances("rel",           
				attInfo,
				sampleSize);
		
		//transform result set to Instances
		while(rs.hasNext()){
			//get the double values of the result set
			QuerySolution qs = rs.next();
			try {
				// A non-literal object or an unparsable lexical form throws and is caught below,
				// dropping only that row from the sample.
				Double val1 = Double.parseDouble(qs.getLiteral("o1").getLexicalForm());
				Double val2 = Double.parseDouble(qs.getLiteral("o2").getLexicalForm());
				
				//create a new Instance object with 2 attributes and an instance weight of 1
				double[] attValues = new double[2];
				attValues[0] = val1;
				attValues[1] = val2;
				Instance instance = new Instance(1.0, attValues);
				
				//add the instance
				instance.setDataset(data);
				data.add(instance);
			} catch (NumberFormatException e) {
				logger.error(e, e);
			} catch (Exception e){
				logger.error(e, e);
			}
		}
		qe.close();
		
		//if there are not enough instances, correlation cannot be computed
		if(data.numInstances() <= minNrOfinstances){
			write(prop1, prop2);
			throw new NoInstanceDataException(prop1, prop2);
		}
		return data;
	}
	
	private boolean isNumeric(String property){
		//a simple check if property is numeric is to check if up to 1000 of its objects are numeric
		int sampleSize = 1000;
		
		String query = String.format("SELECT ?o WHERE {?s <%s> ?o.} LIMIT " + sampleSize, property);
		QueryExecution qe = qef.createQueryExecution(query);
		ResultSet rs = qe.execSelect();
		// A property with no triples counts as not numeric. A single non-parseable or non-literal
		// object among the first 1000 also rejects the property.
		if(!rs.hasNext()){logger.debug(property + "\t:UNKNOWN");
			return false;
		}
		while(rs.hasNext()){
			QuerySolution qs = rs.next();
			try {
				// Only parseability is tested; the value is discarded, and getLiteral throws
				// ClassCastException for resource objects.
				Double.parseDouble(qs.getLiteral("o").getLexicalForm());
			} catch (NumberFormatException | ClassCastException e) {
				logger.debug(property + "\t:FALSE");
				// Closed before the early return since the loop is abandoned.
				qe.close();
				return false;
			}
		}
		qe.close();
		logger.debug(property + "\t:TRUE");
		return true;
	}
	
	private Set<String> getNumericProperties(SPARQLEndpoint endpoint) {
		logger.info("Getting numeric property candidates...");
		Set<String> properties = null;
		
		HashFunction hf = Hashing.md5();
		// The cache key is the MD5 of endpoint URL and default graph IRI, so a different graph on
		// the same endpoint gets its own file.
		HashCode hc = hf.newHasher()
		       .putString(endpoint.getURL().toString(), Charsets.UTF_8)
		       .putString(endpoint.getDefaultGraphIRI().toString(), Charsets.UTF_8)
		       .hash();
		
		File cacheFile = new File(cacheDir, hc.toString() + ".obj");
		
		if(!cacheFile.exists()){
			properties = new TreeSet<String>();
			
			// Properties declared with an xsd:string range are excluded up front; the remaining
			// candidates are then confirmed by sampling with isNumeric.
			String query = "SELECT DISTINCT ?p WHERE {?p a owl:DatatypeProperty. FILTER NOT EXISTS{?p rdfs:range xsd:string}}";
			QueryExecution qe = qef.createQueryExecution(query);
			ResultSet rs = qe.execSelect();
			while(rs.hasNext()){
				QuerySolution qs = rs.next();
				properties.add(qs.getResource("p").getURI());
			}
			qe.close();
			
			// The iterator's remove is used because removing from the TreeSet while looping over
			// it would throw ConcurrentModificationException.
			for(Iterator<String> iterator = properties.iterator(); iterator.hasNext();){
				String property = iterator.next();
				if(!isNumeric(property)){
					iterator.remove();
				}
			}
			try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(cacheFile))) {
				oos.writeObject(properties);
			} catch (Exception e) {
				logger.error("Error writing properties.", e);
			}
		} else {
			try (ObjectInputStream ois = new ObjectInputStream(new FileInputStream(cacheFile))) {
				// A found cache file is trusted as is, without querying the endpoint again.
				properties = (Set<String>) ois.readObject();
			} catch (Exception e) {
				logger.error("Error reading serialized properties.", e);
			}
		}
		logger.debug("done. Got " + properties.size() + " candidates.");
		return properties;
	}
	
	private boolean useDatabase(){
		if(conn != null){
			return true;
		}
		return false;
	}
	
	private LinearCorrelation lookup(String property1, String property2) throws SQLException, NoLinearCorrelationException, NoInstanceDataException{
		if(useDatabase()){
			// Returns null when no database is set or no row exists, which tells the caller to
			// compute the pair.
			java.sql.ResultSet rs = SqlUtils.executeCore(conn, QUERY_LOOKUP, new Object[]{property1, property2});
			// Closing the statement also closes its result set.
			try (java.sql.Statement statement = rs.getStatement()) {
				if(rs.next()){
					// Positions 3 to 7 are read as sampleSize, rValue, pValue,
					// regressionCoefficient and yIntercept, the order used by QUERY_INSERT.
					int sampleSize = rs.getInt(3);
					// Zero is the marker stored by write(property1, property2) for pairs with too
					// little shared data.
					if(sampleSize == 0){
						throw new NoInstanceDataException(property1, property2);
					}
					double rValue = rs.getDouble(4);
					double pValue = rs.getDouble(5);
					double regressionCoefficient = rs.getDouble(6);
					//if regression coefficient is null and knowing correlation until this point
					//is good, then the rs value was NULL in database and the correlation is
					//not a linear one
					if(rs.wasNull()){
						throw new NoLinearCorrelationException(property1, property2, rValue, pValue);
					}
					double yIntercept = rs.getDouble(7);
					return new LinearCorrelation(property1, property2, sampleSize, rValue, pValue, regressionCoefficient, yIntercept);
				}
			}
		}
		return null;
	}
	
	private void write(String property1, String property2, int sampleSize, double rValue, double pValue) throws SQLException{
		write(property1, property2, sampleSize, rValue, pValue, null, null);
	}
	
	/**
	 * Boxed parameters let the shorter overloads pass null for values that do not exist for
	 * rejected pairs.
	 */
	private void write(String property1, String property2, Integer sampleSize, Double rValue, Double pValue, Double regressionCoefficient, Double yIntercept) throws SQLException{
		if(useDatabase()){
			SqlUtils.execute(conn, QUERY_INSERT, Void.class, new Object[]{property1, property2, sampleSize, rValue, pValue, regressionCoefficient, yIntercept});
		}
	}
	
	private void write(String property1, String property2, int sampleSize) throws SQLException{
		// Used for the NaN case: r, p and regression are null, so lookup reads r as 0.0, finds the
		// regression NULL and throws NoLinearCorrelationException.
		write(property1, property2, sampleSize, null, null, null, null);
	}
	
	private void write(String property1, String property2) throws SQLException{
		// A sample size of 0 marks a pair without enough shared instances.
		write(property1, property2, 0);
	}
	
	private void write(LinearCorrelation linearCorrelation) throws SQLException{
		write(linearCorrelation.getProperty1(), linearCorrelation.getProperty2(), 
				linearCorrelation.getSampleSize(), 
				linearCorrelation.getCorrelationCoefficient(), 
				linearCorrelation.getPValue(), 
				linearCorrelation.getRegressionCoefficient(), 
				linearCorrelation.getYIntercept());
	}
	
	/**
	 * Writes the given instances in ARFF format in one batch, replacing the file's contents.
	 */
	private void writeArffFile(Instances dataSet, File file) throws IOException{
	      ArffSaver saver = new ArffSaver();  
	      saver.setInstances(dataSet);  
	      saver.setFile(file);  
	      saver.writeBatch();  
	}

}
