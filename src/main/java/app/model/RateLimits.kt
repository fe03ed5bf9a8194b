package app.model

import app.agent.status.RateLimitGroup
import app.agent.status.SubscriptionRateLimit

/** A Codex rate limit (its id, name and two windows) is a subscription rate-limit group. */
typealias RateLimit = RateLimitGroup

/** The rate limits read at one time. */
typealias RateLimitSnapshot = SubscriptionRateLimit
