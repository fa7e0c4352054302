/*
 * Matches a data tag against a template whose values are SQL-like conditions. Each key set in the
 * template is checked in turn and every one must hold; keys present only in the data are ignored.
 * Values are trimmed. A template value of "=" or null demands an empty data value; otherwise the
 * leading operator selects equality, ordering, like or in. The main method times repeated matches.
 */
package com.talnera.tracking.tag.policy.impl;

import com.talnera.tracking.tag.Tag;
import com.talnera.tracking.tag.TagKey;
import com.talnera.tracking.tag.TagUtils;
import com.talnera.tracking.tag.policy.MatchPolicy;

import java.util.Map;
import java.util.regex.Pattern;

public class SQLLikeMatchPolicyImpl implements MatchPolicy {

    /**
     * Null or a lone "=" in the template means the data value must be missing or empty.
     */
    private boolean isTemplateValueEqualEmpty( String value ) {
        return value == null || ( value.length() == 1 && value.charAt( 0 ) == '=' );
    }

    private boolean isTagValueEqualEmpty( String value ) {
        return value == null || value.isEmpty();
    }

    private boolean isEqual( String tagValue, String templateValue ) {
        return templateValue.equals( tagValue );
    }

    /**
     * Ordering uses String.compareTo, so values compare character by character as text; for
     * example, ">=2021" accepts "2021" and "2022".
     */
    private boolean isEqualOrGreatThan( String tagValue, String templateValue ) {
        return tagValue.compareTo( templateValue ) >= 0;
    }

    private boolean isGreatThan( String tagValue, String templateValue ) {
        return tagValue.compareTo( templateValue ) > 0;
    }

    private boolean isEqualOrLessThan( String tagValue, String templateValue ) {
        return tagValue.compareTo( templateValue ) <= 0;
    }

    private boolean isLessThan( String tagValue, String templateValue ) {
        return tagValue.compareTo( templateValue ) < 0;
    }

    /**
     * Alternatives are separated by "+" with optional spaces around it, so "A + B+C" accepts
     * exactly "A", "B" or "C".
     */
    private boolean isIn( String tagValue, String templateValue ) {
        String[] allTemplateValues = templateValue.split( "\\s*\\+\\s*" );
        for ( String everyTemplateValue : allTemplateValues ) {
            boolean ie = isEqual( tagValue, everyTemplateValue );
            if ( ie ) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param templateValue 格式： 这条数据的前后、中间是否有*?，如果没有就是equal，否则按通配符匹配
     */
    private boolean isLike( String tagValue, String templateValue ) {
        // Like patterns use '*' for any run of characters and '?' for exactly one character.
        int firstAsterisk = templateValue.indexOf( "*" );
        int questionmark = templateValue.indexOf( "?" );
        //2.1 * 号找不到且?号找不到，相当于判断是否相等
        if( firstAsterisk == -1 && questionmark == -1 ) {
            return isEqual( tagValue, templateValue );
        }
        int lastAsterisk = templateValue.lastIndexOf( "*" );
        //2.2 找到了一个*，且位于结尾，没有?号，相当于判断是否前缀匹配，截掉这个*，然后比较两个串是否相等
        if( questionmark == -1 && firstAsterisk == lastAsterisk && lastAsterisk == templateValue.length() - 1 ) {
            // A single trailing '*' makes "AB*" a startsWith test for "AB".
            return tagValue.startsWith( templateValue.substring( 0, templateValue.length() - 1 ) );
        }
        //2.3 找到了一个*，且位于开头，没有?号，相当于判断是否后缀匹配，截掉这个*，然后比较两个串是否相等
        if( questionmark == -1 && firstAsterisk == lastAsterisk && firstAsterisk == 0 ) {
            // A single leading '*' makes "*AB" an endsWith test for "AB".
            return tagValue.endsWith( templateValue.substring( 1 ) );
        }
        //2.4 找到一个或多个*，且位于中间，或者找到了?号,需要用正则表达式来实现，*和?以外的字符按原样匹配
        String regText = Pattern.quote( templateValue ).replace( "?", "\\E.\\Q" ).replace( "*", "\\E.*\\Q" );
        return tagValue.matches( regText );
    }

    @Override
    public boolean match( Tag template, Tag data ) {
        if ( template == null || data == null ) {
            return false;
        }

        for ( Map.Entry< TagKey, String > templateEntry : template.getEntrySet() ) {
            TagKey k = templateEntry.getKey();
            String templateValue = templateEntry.getValue();
            String tagValue = data.get( k );

            templateValue = templateValue == null ? null : templateValue.trim();
            tagValue = tagValue == null ? null : tagValue.trim();

            boolean isTemplateValueEmpty = isTemplateValueEqualEmpty( templateValue );
            boolean isTagValueEmpty = isTagValueEqualEmpty( tagValue );
            // If both values are empty, this key passes; if exactly one is empty, the whole match
            // fails.
            if ( isTemplateValueEmpty && isTagValueEmpty ) {
                continue;
            } else if ( isTemplateValueEmpty && !isTagValueEmpty ) {
                return false;
            } else if ( !isTemplateValueEmpty && isTagValueEmpty ) {
                return false;
            }

            boolean compareResult = false;
            //下面来逐个判断比较符
            char c0 = templateValue.length() >= 1 ? templateValue.charAt( 0 ) : 0;
            // c1 is read whenever there is a second character, so a bare two-character template
            // such as "<>" or ">=" is parsed as that operator.
            char c1 = templateValue.length() >= 2 ? templateValue.charAt( 1 ) : 0;
            // Two-character operators are tested before their one-character prefixes, so "<=5" is
            // read as <= rather than < applied to "=5". The operand is trimmed after the operator,
            // so "> 5" and ">5" mean the same.
            if ( c0 == '=' ) {
                compareResult = isEqual( tagValue, templateValue.substring( 1 ).trim() );
            } else if ( c0 == '<' && c1 == '>' ) {
                compareResult = !isEqual( tagValue, templateValue.substring( 2 ).trim() );
            } else if ( c0 == '<' && c1 == '=' ) {
                compareResult = isEqualOrLessThan( tagValue, templateValue.substring( 2 ).trim() );
            } else if ( c0 == '<' ) {
                compareResult = isLessThan( tagValue, templateValue.substring( 1 ).trim() );
            } else if ( c0 == '>' && c1 == '=' ) {
                compareResult = isEqualOrGreatThan( tagValue, templateValue.substring( 2 ).trim() );
            } else if ( c0 == '>' ) {
                compareResult = isGreatThan( tagValue, templateValue.substring( 1 ).trim() );
            } else if ( c0 == '<' || c0 == '>' || c0 == '=' || c0 == 'l' || c0 == 'i' || c0 == 'n' ) {
                //判断语句字符串的单词字符(<,>,=,l,i,n)内嵌的情况
                if ( templateValue.startsWith( "like " ) ) {
                    compareResult = isLike( tagValue, templateValue.substring( 5 ).trim() );
                } else if ( templateValue.startsWith( "in " ) ) {
                    compareResult = isIn( tagValue, templateValue.substring( 3 ).trim() );
                } else if ( templateValue.startsWith( "not like " ) ) {
                    compareResult = !isLike( tagValue, templateValue.substring( 9 ).trim() );
                } else if ( templateValue.startsWith( "not in " ) ) {
                    compareResult = !isIn( tagValue, templateValue.substring( 7 ).trim() );
                } else {
                    // A value starting with l, i or n but with no known word operator followed by
                    // a space, such as "likeA" or "north", is compared for plain equality.
                    compareResult = isEqual( tagValue, templateValue );
                }
            } else {
                // Any other value, such as "2299", must equal the trimmed data value exactly.
                compareResult = isEqual( tagValue, templateValue );
            }
            if ( !compareResult ) {
                return false;
            }
        }

        return true;
    }

    /**
     * Times 15 rounds of one million passes over each template and tag pair, printing elapsed
     * nanoseconds per round; the results are discarded.
     */
    public static void main( String[] args ) {
        SQLLikeMatchPolicyImpl matcher = new SQLLikeMatchPolicyImpl();

        String templateStr = "{X:BR,C:2299,O:4}";
        String tagStr = "{X:BR,Y:SE,C:2299,O:4,T:1610171054},{X:BR,C:2299,O:6,T:1610171055},{X:BR,Y:VS,C:2299,O:2,T:1609291519}";
        Tag[] templateTags = TagUtils.deserialize( templateStr );
        Tag[] tagTags = TagUtils.deserialize( tagStr );
        for ( int round = 0; round < 15; round++ ) {
            long st = System.nanoTime();
            for ( int i = 0; i < 1000000; i++ ) {
                for ( Tag template : templateTags ) {
                    for ( Tag tag : tagTags ) {
                        matcher.match( template, tag );
                    }
                }

            }
            long et = System.nanoTime();
            System.out.println( et - st );

        }
    }
}
