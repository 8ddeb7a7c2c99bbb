/*
 * Declares requestFusion. For example, a request of 3 (1 | 2) offers the synchronous and
 * asynchronous modes together.
 */
package fusion;

/**
 * A source that can hand its values over through a queue instead of onNext. Modes are bit flags:
 * 1 synchronous, 2 asynchronous, 4 across a thread boundary; the answer is the mode granted, or 0.
 */
public interface FusionCapable {
    int requestFusion(int mode);
}
