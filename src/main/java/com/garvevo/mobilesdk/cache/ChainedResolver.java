/*
 * Tries each wrapped resolver in the order given and returns the first non-null result, or null
 * when every resolver declines or none were passed.
 */
package com.garvevo.mobilesdk.cache;

import java.util.Arrays;
import java.util.List;

public class ChainedResolver implements URLResolver {
    
    List<URLResolver> resolvers; 
    
    public ChainedResolver(URLResolver... resolver) { 
        resolvers = Arrays.asList(resolver);
    }
    
    @Override
    public String resolveURL(String url) {
        for (URLResolver resolver : resolvers) { 
            String resolvedUrl = resolver.resolveURL(url);
            
            if (resolvedUrl != null) { 
                return resolvedUrl;
            }
        }
        
        return null;
    }
}
