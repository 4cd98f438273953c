/*
 * Runs a CSS-style query against an element tree. The constructor trims and validates the query
 * and parses it once into an evaluator. The private select then collects every matching element
 * under the root. The iterable overload merges the results from several roots.
 */
package com.rentanix.adlib.jsoup.select;

import org.jsoup.helper.Validate;
import org.jsoup.nodes.Element;
import org.jsoup.select.Collector;
import org.jsoup.select.Elements;
import org.jsoup.select.Evaluator;
import org.jsoup.select.QueryParser;

import java.util.Collection;
import java.util.LinkedHashSet;

public class Selector {
    private final Element root;
    private final Evaluator evaluator;

    private Selector(String query, Element root) {
        Validate.notNull(query);
        // Trimming before the empty check means a query made only of whitespace is rejected.
        query = query.trim();
        Validate.notEmpty(query);
        Validate.notNull(root);

        this.evaluator = QueryParser.parse(query);
        this.root = root;
    }

    /**
     * Keeps the elements that equal nothing in outs, in their original order. The labelled
     * continue moves to the next element on the first match. Duplicates within elements are kept.
     */
    static Elements filterOut(Collection<Element> elements, Collection<Element> outs) {
        Elements output = new Elements();
        ElementLoop:
        for (Element el : elements) {
            for (Element out : outs) {
				if (el.equals(out)) {
					continue ElementLoop;
				}
			}
            output.add(el);
        }

        return output;
    }

    private Elements select() {
        return Collector.collect(evaluator, root);
    }

    public static Elements select(String query, Element root) {
        return new Selector(query, root).select();
    }

    public static Elements select(String query, Iterable<Element> roots) {
        Validate.notEmpty(query);
        Validate.notNull(roots);
        // The insertion-ordered set drops an element matched under more than one root, such as a
        // nested root, and keeps the order in which elements were first seen.
        LinkedHashSet<Element> elements = new LinkedHashSet<Element>();

        for (Element root : roots) {
            elements.addAll(select(query, root));
        }

        return new Elements(elements);
    }

    public static class SelectorParseException extends IllegalStateException {
        public SelectorParseException(String msg, Object... params) {
            super(String.format(msg, params));
        }
    }
}
