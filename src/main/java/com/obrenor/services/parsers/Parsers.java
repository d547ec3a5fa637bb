/*
 * Keeps one shared DataParser instance per parser class, created by reflection on first request
 * and reused afterwards. It also keeps one lazily built Jackson JsonFactory, which the package's
 * createJsonParser helpers use for files, streams, readers and byte arrays. clear() drops both, so
 * the next request builds new ones.
 */
package com.obrenor.services.parsers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;

public final class Parsers {
	
	/**
	 * Cache keyed by the parser class, filled by getDataParser.
	 */
	private static Map<Class<?>, DataParser<?,?>> map = new HashMap<Class<?>, DataParser<?,?>>();
	
	
	/**
	 * Singleton creator for DataParsers
	 * @param clazz Class that implements DataParser
	 * @param <I> Input object
	 * @param <O> Output object
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	synchronized public static DataParser getDataParser(Class<?> clazz){
		DataParser parser = map.get(clazz);
		
		// On a miss the class is instantiated through its no-arg constructor. If that fails, the
		// stack trace is printed, null is returned and nothing is cached, so a later call tries
		// again.
		if(parser == null){
			try{
				parser = (DataParser)clazz.newInstance();
				map.put(clazz, parser);
			} catch(InstantiationException e){
				e.printStackTrace();
			} catch(IllegalAccessException e){
				e.printStackTrace();
			}
		}
		return parser;
	}

	///////////////
	// JacksonJsonFactory 
	///////////////
	
	private static JsonFactory factory;

	private static JsonFactory getFactory(){
		if(factory == null){
			factory = new JsonFactory();
		}

		return factory;
	}

	static JsonParser createJsonParser(File file) throws JsonParseException, IOException {
		return getFactory().createJsonParser(file);
	}

	static JsonParser createJsonParser(InputStream in) throws JsonParseException, IOException {
		return getFactory().createJsonParser(in);
	}

	static JsonParser createJsonParser(Reader in) throws JsonParseException, IOException {
		return getFactory().createJsonParser(in);
	}

	static JsonParser createJsonParser(byte[] data) throws JsonParseException, IOException {
		return getFactory().createJsonParser(data);
	}

	/**
	 * Clear all parsers/factories.
	 * @return
	 */
	public static boolean clear(){
		map.clear();
		factory = null;
		return true;
	}

}
